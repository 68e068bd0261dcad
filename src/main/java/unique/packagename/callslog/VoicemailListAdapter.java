/*
 * Displays voicemail messages as list rows, sorted newest first when the adapter is built. Each
 * row shows the sender name, date, duration, an avatar with a presence icon, and either a play
 * button or a remove button. getView reuses row views through a VoicemailViewHolder stored as the
 * view's tag, then fills each field from the VoiceMessage at that position. It looks up the sender
 * account, the avatar file and the presence through the application's contact directory and SIP
 * manager. The deleteMode flag picks which action button a row shows, and a tapped remove button
 * passes the message id to the VoicemailRemoveListener given to the constructor.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountManager2;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.features.voicemail.VoiceMessage;
import unique.packagename.features.voicemail.VoicemailRemoveListener;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.DateUtils2;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

public final class VoicemailListAdapter extends ArrayAdapter<VoiceMessage>
{
    /**
     * This is the same list object handed to the ArrayAdapter superclass, so sorting it in place
     * reorders the rows the adapter shows, and getVoicemail indexes the sorted order.
     */
    ArrayList<VoiceMessage> voicemails = null;
    private Context context = null;
    /**
     * When true, each bound row shows the remove button and hides play; when false, it shows play
     * and hides remove.
     */
    private boolean deleteMode = false;
    
    /**
     * Receives the voicemail id when a remove button is tapped in delete mode.
     */
    VoicemailRemoveListener voicemailActions;

    BitmapCallback<com.jalvatra.account.Account2> bitmapCallback = new BitmapCallback<Account2>() {
        
        @Override
        public void onBitmapLoaded(final Bitmap avatarBitmap) 
        {

        }
    };
    
    
    /**
     * The list is sorted at construction, so the first getView call already sees newest-first
     * positions; later changes to the list are not re-sorted here.
     */
    public VoicemailListAdapter(final Context context, final ArrayList<VoiceMessage> voicemails, final VoicemailRemoveListener voicemailActions)
    {
        super(context, R.layout.callslog_voicemail_list_row, voicemails);
        this.voicemails = voicemails;
        this.context = context;
        this.voicemailActions = voicemailActions;
        sortByDate();
    }
    
    public VoiceMessage getVoicemail (final int position)
    {
        return voicemails.get(position);
    }

    /**
     * Orders voicemails newest first by messageStart. A message whose date can't be parsed is logged
     * and placed after the messages with dates.
     */
    final void sortByDate()
    {
        Collections.sort(voicemails, new Comparator<VoiceMessage>() {

            @Override
            public int compare(VoiceMessage voice1, VoiceMessage voice2)
            {
                return compareByDate(voice1, voice2);
            }

            private int compareByDate(final VoiceMessage voice1, final VoiceMessage voice2)
            {
                final Date date1 = parseOrNull(voice1.messageStart);
                final Date date2 = parseOrNull(voice2.messageStart);
                // Undated messages sink to the bottom: if only date1 failed, 1 puts voice1 after
                // voice2; if only date2 failed, -1 keeps voice1 first; two undated messages
                // compare equal.
                if (date1 == null || date2 == null)
                {
                    return date1 == date2 ? 0 : (date1 == null ? 1 : -1);
                }
                // A positive result when voice1 is earlier puts it after voice2, so a 09:00 message
                // lands below a 10:00 one.
                return date2.compareTo(date1);
            }

            // Returns null instead of throwing so that one bad date cannot abort Collections.sort;
            // the warning is logged once per comparison, so one bad message can be logged several
            // times.
            private Date parseOrNull(final String dateString)
            {
                try
                {
                    return VoicemailListAdapter.parseDate(dateString);
                }
                catch (final ParseException e) {
                    Log2.warning("VoicemailListAdapter error during compare: parsing date error ", e);
                    return null;
                }
            }

        });
    }

    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) 
    {
        View v = convertView;
        VoicemailViewHolder viewHolder;
        

        // With no view to reuse, a row is inflated and its child views are cached in a holder tag,
        // so later rebinding skips findViewById.
        if (v == null) 
        {
            final LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.callslog_voicemail_list_row, null);
            viewHolder = new VoicemailViewHolder(this);
            viewHolder.avatar = (ImageView) v.findViewById(R.id.avatar_image);
            viewHolder.avatarStatusIcon = (ImageView) v.findViewById(R.id.avatar_status_icon);
            viewHolder.voicemailFrom = (TextView) v.findViewById(R.id.voicemail_from);
            viewHolder.voicemailDate = (TextView) v.findViewById(R.id.voicemail_date);
            viewHolder.voicemailDuration = (TextView) v.findViewById(R.id.voicemail_duration);
            viewHolder.voicemailCall = (ImageView) v.findViewById(R.id.voicemail_call);
            viewHolder.voicemailRemove = (ImageView) v.findViewById(R.id.voicemail_remove);
            
            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (VoicemailViewHolder)v.getTag();
        }
        
        v.setLongClickable(true);
        
        // Position indexes the sorted list, the same order getVoicemail uses.
        final VoiceMessage voicemail = voicemails.get(position);   
        if (voicemail != null) 
        {               
            if (viewHolder.voicemailFrom != null) 
            {
                // The user part of the sender's SIP URI is the key for the contact lookup; the
                // account name is used first, and the message's displayName is used when that name
                // is empty.
                String key = SipUri.parse(voicemail.from).user;
                
                if (key != null)
                {
                    final Account2 account = VippieApplication.getContactDirectory().findAccountByKey(key, true);
                    
                    String fromKey = account.name;
                    if (StringUtils2.isEmpty(fromKey)) 
                    {
                        fromKey = voicemail.displayName;
                    }
                    fromKey = fromKey.replace(" ", "&#160;"); // replace whitespaces to avoid html wrapping
                    // For a name such as "Front Desk" the text becomes "Front&#160;Desk", which
                    // Html.fromHtml renders with a non-breaking space.
                    viewHolder.voicemailFrom.setText(Html.fromHtml(fromKey));
                }
            }
            
            if (viewHolder.voicemailDate != null)
            {
                // formatDate yields an empty string when the date can't be parsed, so such rows
                // show a blank date.
                final CharSequence str = formatDate(voicemail.messageStart);
                viewHolder.voicemailDate.setText(str);
            }
            
            if (viewHolder.voicemailDuration != null)
            {
                final CharSequence str = DateUtils2.formatDuration(voicemail.duration);
                viewHolder.voicemailDuration.setText(str);
            }
             
            
            if (viewHolder.avatar != null) 
            {
                final ImageView avatar = viewHolder.avatar;
                final String msisdn = voicemail.displayName;
                
                // The display name is mapped to a number key, and that key is used both for the
                // avatar path lookup and for the thumbnail file name.
                final String phoneNumberKey = VippieApplication.getSipManager().getContactsSync().getVippieNumber(msisdn);

                final AvatarLoader renderer = AvatarLoader.getRenderer();
                
                boolean loadedFromFile = false;
                // A thumbnail file is tried only when the avatar manager's path is not the literal
                // text "null".
                String profileUri = VippieApplication.getSipManager().getAvatarManager().getAvatarPath(phoneNumberKey);
                
                // load thumbnail from file if is available
                if (!"null".equals(profileUri))
                {       
                    
                    // For a key of 4415, the file is the storage path for "avatars/" followed by
                    // 4415_thumbnail.jpg.
                    String thumbFileName = StorageUtils.getStoragePath("avatars/") + phoneNumberKey + "_thumbnail.jpg";
                    
                    // decode from file
                    final Bitmap avatarBitmap = BitmapFactory.decodeFile (thumbFileName);
                                            
                    // decodeFile returns null when the file is missing or unreadable; whenever
                    // setAvatar reports no assignment, loadedFromFile stays false and loadAvatar
                    // runs instead.
                    boolean assigned = renderer.setAvatar(avatar, avatarBitmap);
                    
                    if (assigned)
                    {
                        loadedFromFile = true;
                    }
                }
                
                if (!loadedFromFile)
                {
                    loadAvatar (avatar, msisdn);
                }
                
                
                final ImageView statusIcon = viewHolder.avatarStatusIcon;
                String number = voicemail.from;
                if (!StringUtils2.isEmpty(number)) 
                {
                    // The presence lookup needs a full SIP URI, so the raw from value is paired
                    // with the server that SipServersManager picks for that number.
                    SipUri sipUri = SipUri.create(number, SipServersManager.getServerForNumber(number), "", "");
                    PresenceInfo presenceInfo = VippieApplication.getSipManager().getPresenceManager().getPresence(sipUri);
                    new StringBuilder("Calls log list adapter entry: sipuri: ").append(sipUri.toString()).append("presence status: ").append(presenceInfo.presenceStatus);
                    Log2.debug();
                    statusIcon.setImageResource(presenceInfo.getStatusIconRes());
                }
            
                // The status icon stays visible only when DeviceUtils.disabledFlag is true;
                // otherwise it is hidden after its image is set.
                if (!DeviceUtils.disabledFlag)
                {
                    viewHolder.avatarStatusIcon.setVisibility(View.GONE);
                }
            }

            // Listeners are attached again on every bind, so a reused row's button always acts on
            // the voicemail now at this position.
            if (!deleteMode)
            {
                final ImageView voiceCall = viewHolder.voicemailCall;
                final Context callContext = v.getContext();
                voiceCall.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(final View arg0) 
                    {
                        VippieApplication.getVoicemail().callVoicemail(callContext, voicemail.id);
                    }
                });
              

                
                viewHolder.voicemailCall.setVisibility(View.VISIBLE);
                // Message type 2 gets the button_play_down image, and every other type gets
                // button_play_active.
                if (voicemail.messageType == 2)
                {
                    voiceCall.setImageResource(R.drawable.button_play_down);
                }
                else 
                {
                    voiceCall.setImageResource(R.drawable.button_play_active);
                }
                
                viewHolder.voicemailRemove.setVisibility(View.GONE);
            }
            else 
            {
                viewHolder.voicemailRemove.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(final View v) 
                    {
                        voicemailActions.onVoicemailRemove(voicemail.id);
                    }
                });
                viewHolder.voicemailRemove.setVisibility(View.VISIBLE);
                viewHolder.voicemailCall.setVisibility(View.GONE);
            }
                  
        }
        return v;
    }
    
    /**
     * Finds the account for the number (null when msisdn is null), asks the contact directory for
     * its avatar with bitmapCallback, and sets whatever bitmap comes back.
     */
    private void loadAvatar(final ImageView avatar, final String msisdn) 
    {

        AccountManager2 dir = VippieApplication.getContactDirectory();
        Account2 account = msisdn != null ? dir.findAccountByKey(msisdn, true) : null;

        Bitmap avatarBitmap = VippieApplication.getContactDirectory().loadAvatar(account, bitmapCallback);

        AvatarLoader.getRenderer().setAvatar(avatar, avatarBitmap);
    }

    
    /**
     * Parses with DateUtils2 and formats the result into date and time lines for the adapter's
     * context; a ParseException is logged and becomes an empty string.
     */
    private CharSequence formatDate(final String dateString)
    {
        try 
        {
            Date date = DateUtils2.parseDate(dateString);
            return DateUtils2.formatDateAndTimeLines(context, date);
        }
        catch (final ParseException e) 
        {
            Log2.warning("VoicemailListAdapter: error parsing voicemail date: ", e);
            return "";
        }
    }
    
    
    
    
    /**
     * Static so that the comparator in sortByDate can parse through the same DateUtils2 call; it
     * throws ParseException for the caller to handle.
     */
    protected static Date parseDate(String dateString) throws ParseException
    {
        return DateUtils2.parseDate(dateString);
    }

}
