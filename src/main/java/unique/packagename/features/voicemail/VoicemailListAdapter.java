/*
 * Lists voice messages newest first; each row shows the caller's name, date, duration, avatar and,
 * when DeviceUtils.disabledFlag is set, a presence icon. The constructor sorts the caller's list
 * in place before the adapter uses it. The deleteMode flag switches every row between a play
 * button that calls callVoicemail for the message and a remove button that reports its id to the
 * VoicemailRemoveListener.
 */
package unique.packagename.features.voicemail;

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
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.DateUtils2;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

/**
 * Adapter for displaying voicemail messages.
 */
public final class VoicemailListAdapter extends ArrayAdapter<VoiceMessage> {
	private ArrayList<VoiceMessage> entries;
	private Context context;

	boolean deleteMode = false;

	VoicemailRemoveListener listener;
	
	public VoicemailListAdapter(Context context,ArrayList<VoiceMessage> entries, VoicemailRemoveListener  listener) {
		super(context, R.layout.voicemail_list_row, entries);
		this.entries = entries;
		this.context = context;
		this.listener = listener;
		// The same list was handed to super, so sorting it also reorders the adapter's rows.
		Collections.sort(this.entries, new Comparator() {

			@Override
			public int compare(Object obj0, Object obj1) {
				return compareDates((VoiceMessage) obj0, (VoiceMessage)obj1);
			}

			private int compareDates(VoiceMessage message0, VoiceMessage message1) {
				Date date0 = parseOrNull(message0.messageStart);
				Date date1 = parseOrNull(message1.messageStart);
				// Equal dates compare as equal; an unparsable date goes after the parsed ones.
				if (date0 == null || date1 == null) {
					return date0 == date1 ? 0 : (date0 == null ? 1 : -1);
				}
				// The arguments are swapped to sort newest first: if message0 started later,
				// date1.compareTo(date0) is negative and message0 comes first.
				return date1.compareTo(date0);
			}

			private Date parseOrNull(String date) {
				try {
					return parseDate(date);
				} catch (ParseException ex) {
					// A parse failure becomes null so that one bad date doesn't abort the whole
					// sort.
					Log2.warning("VoicemailListAdapter error during compare: parsing date error ", ex);
					return null;
				}
			}
		});
	}

	/**
	 * Retrieves view for a list row
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when no recycled view is passed; recycled rows are rebound below.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.voicemail_list_row, null);
		}

		ImageView userImage = (ImageView) view.findViewById(R.id.avatar_image);
		ImageView avatarStatusIcon = (ImageView) view.findViewById(R.id.avatar_status_icon);
		TextView voicemailFrom = (TextView) view.findViewById(R.id.voicemail_from);
		TextView voicemailDate = (TextView) view.findViewById(R.id.voicemail_date);
		TextView voicemailDuration = (TextView) view.findViewById(R.id.voicemail_duration);
		ImageView voicemailCallBtn = (ImageView) view.findViewById(R.id.voicemail_call);
		ImageView voicemailRemoveBtn = (ImageView) view.findViewById(R.id.voicemail_remove);
		  final VoiceMessage message = entries.get(position);
		if (message != null) {
			if (voicemailFrom != null) {
				// The contact directory name for the SIP user part is used, falling back to the
				// message's display name when empty. Spaces become &#160; so Html.fromHtml keeps
				// them as non-breaking spaces.
				String userName = SipUri.parse(message.from).user;
				if(userName != null) {
					Account2 contact = VippieApplication.getContactDirectory().findAccountByKey(userName, true);
					userName = contact.name;
					voicemailFrom.setText(
							Html.fromHtml(
									((StringUtils2.isEmpty(userName)) ? message.displayName:userName)
											.replace(" ", "&#160;")
							)
					);
				}

			}

			if (voicemailDate != null) {
				voicemailDate.setText(formatDate(message.messageStart));
			}
			if (voicemailDuration != null) {
				voicemailDuration.setText(DateUtils2.formatDuration(message.duration));
			}

			if (userImage != null) {

				String contactName = message.displayName;
				// The avatar key is the number the contacts sync maps the display name to. Unless
				// the avatar manager returns the string "null" for it, the cached
				// "<key>_thumbnail.jpg" under avatars/ is decoded, and loadAvatar is the fallback
				// when decoding fails.
				String cachedKey = VippieApplication.getSipManager().getContactsSync().getVippieNumber(contactName);
				if (!"null".equals(VippieApplication.getSipManager().getAvatarManager().getAvatarPath(cachedKey))) {

					Bitmap avatarBitmap = BitmapFactory.decodeFile(StorageUtils.getStoragePath("avatars/")
							+ (cachedKey + "_thumbnail.jpg"));
					if (avatarBitmap != null) {
						userImage.setImageBitmap(avatarBitmap);
					} else {
						loadAvatar(userImage, contactName);
					}
				} else {
					loadAvatar(userImage, contactName);
				}
				if (DeviceUtils.disabledFlag) {

					String from = message.from;
					if (!StringUtils2.isEmpty(from)) {
						// Presence is read for a SIP URI built from the sender and the server
						// chosen for that number.
						SipUri sipUri = SipUri.create(from, SipServersManager.getServerForNumber(from), "", "");
						PresenceInfo presenceInstance = VippieApplication.getSipManager().getPresenceManager()
								.getPresence(sipUri);
						// update presence
						new StringBuilder("Calls log list adapter entry: sipuri: ").append(sipUri.toString()).append("presence status: ").append(presenceInstance.presenceStatus);
						Log2.debug();
						avatarStatusIcon.setImageResource(presenceInstance.getStatusIconRes());
					}
				} else {
					avatarStatusIcon.setVisibility(View.GONE);
				}

			}

			if (!deleteMode) {
				final Context viewContext = view.getContext();
				// Listeners are set on every bind, so a recycled row acts on its current message.
				// messageType 2 selects button_play_down and any other type selects
				// button_play_active.
				voicemailCallBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						VippieApplication.getVoicemail().callVoicemail(viewContext, message.id);
					}
				});
				voicemailCallBtn.setVisibility(View.VISIBLE);
				if (message.messageType == 2) {
					voicemailCallBtn.setImageResource(R.drawable.button_play_down);
				} else {
					voicemailCallBtn.setImageResource(R.drawable.button_play_active);
				}

				voicemailRemoveBtn.setVisibility(View.GONE);
			} else {				
				voicemailRemoveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					listener.onVoicemailRemove(message.id);
					}
				});

				voicemailRemoveBtn.setVisibility(View.VISIBLE);
				voicemailCallBtn.setVisibility(View.GONE);
			}

		}

		return view;
	}

	/**
	 * Bitmaps delivered later are ignored, so a row shows only a bitmap loadAvatar returns at
	 * once, or otherwise the placeholder.
	 */
	BitmapCallback<Account2> avatarCallback = new BitmapCallback<Account2>() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap) {
			// intentionally empty
		}
	};

	private void loadAvatar(ImageView avatar, String username) {
		AccountManager2 contactsDirectory = VippieApplication.getContactDirectory();
		// A null username skips the directory lookup and passes a null account.
		Account2 account = username != null ? contactsDirectory.findAccountByKey(username, true) : null;

		Bitmap avatarBitmap = VippieApplication.getContactDirectory().loadAvatar(account, avatarCallback);
		if (avatarBitmap != null) {
			avatar.setImageBitmap(avatarBitmap);
		} else {
			avatar.setImageResource(R.drawable.ic_list_contact);
		}
	}

	/**
	 * Returns an empty string when the start time can't be parsed, which leaves the date view
	 * blank.
	 */
	private CharSequence formatDate(String messageStart) {
		CharSequence result = "";
		try {
			Date messageDatetime = DateUtils2.parseDate(messageStart);			
			
			result = DateUtils2.formatDateAndTimeLines(context, messageDatetime);
		} catch (ParseException ex) {
			Log2.warning("VoicemailListAdapter: error parsing voicemail date: ", ex);
		}
		return  result;
	}

	protected static Date parseDate(String date) throws ParseException {
		return DateUtils2.parseDate(date);
	}
	
	public void setDeleteMode(boolean enableDeleteMode){
		deleteMode = enableDeleteMode;
		// Rebinds the rows so each one swaps between the play and remove buttons.
		notifyDataSetChanged();
	}
}
