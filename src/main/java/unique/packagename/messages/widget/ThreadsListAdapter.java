package unique.packagename.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.GroupInvitationThread;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageThread;
import com.jalvatra.sip.PresenceService;
import com.jalvatra.sip.SipUri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.messages.EmoticonImageGetter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.TildeDetector;
import unique.packagename.messages.TildeEscaper;
import unique.packagename.messages.TypingEntry;
import unique.packagename.messages.groupchat.GroupChatDefaults;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.DateUtils2;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

/**
 * Renders list of message threads ({@link MessageThread} instances)
 *
 */
public class ThreadsListAdapter extends BaseAdapter implements Filterable {
    /**
     * Full list that filtering reads; visibleThreads is what the list shows and is replaced by the
     * filter's results.
     */
    Vector<MessageThread> allThreads = new Vector<MessageThread>();
    public Vector<MessageThread> visibleThreads = new Vector<MessageThread>();

    BitmapCallback<Account2> avatarCache;

    ArrayList<TypingEntry> typingStates;
    Context context;
    LayoutInflater inflater;
    private Html.ImageGetter imageGetter;

    private ThreadsFilter threadsFilter;

    public ThreadsListAdapter(Context context) {
        typingStates = new ArrayList<TypingEntry>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageGetter = new EmoticonImageGetter(context);

        // The resolved directory is only logged.
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context, true);
        new StringBuilder("cachedir: ").append(cacheDir);
        Log2.debug();

        threadsFilter = new ThreadsFilter(this);
    }

    @Override
    public int getCount() {
        // visibleThreads can be null if a filter result had no values; the list then shows no
        // rows.
        return visibleThreads != null ? visibleThreads.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return visibleThreads != null ? visibleThreads.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageThread thread = (MessageThread) getItem(position);

        ThreadRowHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.messages_threads_list_row, null);
            viewHolder = newViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ThreadRowHolder) convertView.getTag();
        }

        ImageView btn = viewHolder.avatar;
        AvatarLoader renderer = AvatarLoader.getRenderer();
        // Avatars are drawn only once avatarCache is set; until then rows keep whatever avatar the
        // recycled view had.
        if (avatarCache != null) {

            Account2 account = null;
            String number = null;
            Object tmp = thread.contact;

            // Type 0 threads resolve a contact account; type 2 threads are cast to
            // GroupInvitationThread and use the group id as the avatar file key. Other types leave
            // the avatar untouched.
            switch (thread.type) {
                case 0:

                    if (tmp instanceof Account2) {
                        account = (Account2) tmp;
                    } else {
                        number = thread.contactName;
                        // When the thread's contact is not an Account2, the contact name is used
                        // as the lookup key and as the avatar file key.
                        account = VippieApplication.getContactDirectory().findAccountByKey(number, true);
                    }

                    if (account != null) {
                        //contact has been found
                        renderer.setAvatar(btn, VippieApplication.getContactDirectory().loadAvatar(account, avatarCache));

                    } else {
                        //contact is unknown
                        Bitmap bmp = null;
                        if (number != null) {
                            bmp = loadAvatar(null, number);
                        }
                        renderer.setAvatar(btn, bmp);
                    }

                    break;
                case 2:

                    number = Long.toString(((GroupInvitationThread) thread).groupId);
                    if (number != null) {
                        Bitmap bmp = loadAvatar(null, number);
                        renderer.setAvatar(btn, bmp);
                    }
                    break;
            }
        }

        ImageView status = viewHolder.avatarStatus;

        boolean hidePresence = true;
        PresenceInfo presence = null;

        if (!thread.isInternal() && !thread.isGroupThread()) {

            PresenceService ghelper = VippieApplication.getSipManager().getPresenceManager();
            SipContactsSync cm = VippieApplication.getSipManager().getContactsSync();

            // check if uri is vippie number
            String normalizedNumber = SipContactsSync.normalizeNumber(thread.contactName);

            if (normalizedNumber != null) {

                String vippieNumber = cm.getVippieNumber(normalizedNumber);
                // The URI is built before the emptiness check below, so getServerForNumber and
                // SipUri.create also receive an empty or null number.
                SipUri uri = SipUri.create(vippieNumber, SipServersManager.getServerForNumber(vippieNumber), "", "");

                if (!StringUtils2.isEmpty(vippieNumber)) {
                    presence = ghelper.getPresence(uri);

                    new StringBuilder("Messages threads list entry: sipuri: ").append(uri.toString())
                            .append("presence status: ").append(presence.presenceStatus);
                    Log2.debug();

                    status.setImageResource(presence.getStatusIconRes());
                    hidePresence = false;
                }
            }
        }

        // The status icon shows only when a presence was found and DeviceUtils.disabledFlag is
        // set.
        if (hidePresence || !DeviceUtils.disabledFlag) {
            status.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.VISIBLE);
        }

        ImageView external = viewHolder.externalIcon;

        if (thread.isInternal()) {
            external.setVisibility(View.VISIBLE);
        } else {
            external.setVisibility(View.GONE);
        }

        TextView text = viewHolder.address;

        String label = thread.getDisplayName(context);

        text.setText(label);

        // -1 means a text message; other values pick a fixed attachment summary, and unknown codes
        // leave the preview text unchanged from a recycled row.
        if (thread.getLastMessage().attachmentType == -1) {
            if (thread.isGroupThread()) {

                long groupId = ((GroupInvitationThread) thread).groupId;
                // A closed group shows a fixed notice instead of the last message.
                if (GroupChatManager.getInstance().getStatus(groupId) == GroupChatDefaults.CLOSED) {
                    text = viewHolder.preview;
                    text.setText(R.string.msg_threads_closed);
                } else {

                    // Bodies starting with COORDS are location messages and show a fixed GPS label
                    // instead of their text.
                    if (thread.getLastMessage().body.startsWith(ThreadsListAdapter.COORDS)) {
                        showGpsThumbnail(viewHolder);

                    } else {
                        text = viewHolder.preview;
                        // Only unsent last messages get a sender-prefixed preview, for example
                        // "me: hello"; otherwise the group preview is cleared.
                        if (thread.getLastMessage().isUnsent()) {
                            String tmp = VippieApplication.getDisplayName(thread.contactName);

                            setMessagePreview(text, thread);

                            if (thread.getLastMessage().isOutgoing()) {
                                tmp = context.getString(R.string.gc_me_text);
                            } else {
                                tmp = SipContactsSync.toInternationalNumber(tmp);
                            }

                            text.setText(tmp + ": " + text.getText());
                        } else {
                            text.setText(null);
                        }
                    }
                }
            } else {
                if (thread.getLastMessage().body.startsWith(ThreadsListAdapter.COORDS)) {
                    showGpsThumbnail(viewHolder);
                } else {
                    setMessagePreview(viewHolder.preview, thread);
                }
            }
        } else {
            switch (thread.getLastMessage().attachmentType) {
                case 0:
                    viewHolder.preview.setText(context.getString(R.string.image_attachment));
                    break;
                case 1:
                    viewHolder.preview.setText(context.getString(R.string.video_attachment));
                    break;
                case 2:
                    viewHolder.preview.setText(context.getString(R.string.audio_attachment));
                    break;
                case 5:
                    viewHolder.preview.setText(context.getString(R.string.shared_contact_summary));
                    break;
                case 6:
                    viewHolder.preview.setText(context.getString(R.string.shared_document_summary));
                    break;
            }
        }

        // Subclasses returning false skip this block, leaving unreadCount as set up in
        // newViewHolder.
        if (hasUnreadBadge()) {

            int unreadMessages = thread.countUnread();
            boolean hasUnreadMessages = unreadMessages > 0;

            if (hasUnreadMessages) {
                viewHolder.unreadCount.setVisibility(View.VISIBLE);
                viewHolder.unreadCount.setText(String.valueOf(unreadMessages));
            } else {
                viewHolder.unreadCount.setVisibility(View.GONE);
            }

            Message lastMessage = thread.getLastMessage();

            boolean showLine = lastMessage.isOutgoing()
                    && !hasUnreadMessages && !lastMessage.isConfirmed()
                    && !lastMessage.isStarred() && !lastMessage.isArchived();
        }


        // Typing state overrides any preview text set above, in green italic; in groups the sender
        // is resolved to an account name when known.
        TypingEntry threadTypingState = this.findTypingState(thread);
        if (threadTypingState != null) {
            TextView threadPreview = viewHolder.preview;
            int green = context.getResources().getColor(R.color.vippie_green);
            threadPreview.setTextColor(green);
            // 2 is the italic style flag of android.graphics.Typeface.
            threadPreview.setTypeface(threadPreview.getTypeface(), 2);  /* Typeface.ITALIC */
            CharSequence previewText = context.getString(R.string.messages_typing);
            if (thread.isGroupThread()) {
                // resolve the typing sender to a contact name
                SipContactsSync contactsSync = VippieApplication.getSipManager().getContactsSync();
                String normalizeNumber = contactsSync.getPhoneByVippieNumber(threadTypingState.address);
                String contactNumber = (normalizeNumber != null) ?
                        SipContactsSync.normalizeNumber(normalizeNumber) : normalizeNumber;
                Account2 account = VippieApplication.getContactDirectory().findAccountByKey(contactNumber, true);
                if (account != null && account.id > -1) {
                    previewText = String.format(context.getString(R.string.gc_typing), account.name);
                }
            }
            threadPreview.setText(previewText);
        }
        TextView date = viewHolder.date;

        // The date view may be absent from the layout, so it is checked for null.
        if (date != null) {

            Date lastDate = thread.getLastMessage().date;
            String lastDateString = DateUtils2.formatDateRelative(context, lastDate);

            if (lastDateString != null) {
                date.setText(lastDateString);
                date.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout stable when no date string is
                // produced.
                date.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Whether rows show the unread message count.
     */
    protected boolean hasUnreadBadge() {
        return true;
    }

    /**
     * Looks up every row view once; subclasses may adjust visibility after calling this.
     */
    protected ThreadRowHolder newViewHolder(View row) {

        ThreadRowHolder viewHolder = new ThreadRowHolder();

        viewHolder.avatar = (ImageView) row.findViewById(R.id.avatar_image);
        viewHolder.avatarStatus = (ImageView) row.findViewById(R.id.avatar_status_icon);
        viewHolder.address = (TextView) row.findViewById(R.id.messages_threads_list_row_address);
        viewHolder.preview = (TextView) row.findViewById(R.id.messages_threads_list_row_thumbnail);
        viewHolder.date = (TextView) row.findViewById(R.id.messages_threads_list_row_date);
        viewHolder.externalIcon = (ImageView) row.findViewById(R.id.messages_threads_list_row_external);
        viewHolder.unreadCount = (TextView) row.findViewById(R.id.messages_threads_list_number);
        viewHolder.contactLine = row.findViewById(R.id.messages_threads_list_row_dd_contact_line);
        viewHolder.archivedView = row.findViewById(R.id.messages_thread_archived);
        return viewHolder;
    }


    /**
     * Prefix that marks a message body as a shared location.
     */
    static public final String COORDS = "~[LOC J:'";
    private static void showGpsThumbnail(ThreadRowHolder viewHolder) {
        viewHolder.preview.setText(R.string.msg_threads_gps_thumbnail);
    }

    private void setMessagePreview(TextView text, MessageThread thread) {

        String preview = thread.getLastMessage().body;

        // Bodies containing a tilde are replaced by a fixed notice; anything longer than 32
        // characters is cut to 32 plus "...", e.g. 40 chars become 35.
        if (preview != null && preview.length() > 0) {
            boolean containsTilde = TildeDetector.containsTilde(preview);
            if (containsTilde) {
                preview = context.getString(R.string.messages_unsupported_operation);
            }

            final int maxChar = 32;
            if (preview.length() > maxChar) {
                preview = preview.substring(0, maxChar) + "...";
            }

        } else {
            preview = "";
        }

        // Unescape the preview and render it as HTML
        String unescape = TildeEscaper.unescape(preview);
        String formatted = MessageHtmlFormatter.format(unescape);
        Spanned spanned = Html.fromHtml(formatted, imageGetter, null);
        text.setText(spanned);
    }


    /**
     * Reads avatars/<key>.jpg; a missing file is logged and the passed bitmap is returned, null
     * from every caller here.
     */
    private static Bitmap loadAvatar(Bitmap bmp, String key) {

        if (key != null) {

            String path = StorageUtils.getStoragePath("avatars/") + key + ".jpg";
            try {
                FileInputStream fis = new FileInputStream(path);
                BufferedInputStream bi = new BufferedInputStream(fis);
                try {
                    bmp = BitmapFactory.decodeStream(bi);
                } finally {
                    try {
                        bi.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                Log2.warning("MessagesThreadsListAdapter: error reading file from path: " + path, e);
            }
        }

        return bmp;
    }

    @Override
    public Filter getFilter() {
        return threadsFilter;
    }

    private TypingEntry findTypingState(MessageThread thread) {
        TypingEntry result = null;
        final boolean isGroup = thread.isGroupThread();

        // The whole list is scanned, so the last matching entry wins.
        for (TypingEntry ts : typingStates) {
            if (isGroup) {
                if (Long.toString(((GroupInvitationThread) thread).groupId).equals(ts.groupId)) {
                    result = ts;
                }
            } else {
                // One-to-one typing entries carry group id "-1" and match on the thread's
                // groupName.
                if (ts.address.equals(thread.groupName) && ts.groupId.equals("-1")) {
                    result = ts;
                }
            }
        }
        return result;
    }
}
