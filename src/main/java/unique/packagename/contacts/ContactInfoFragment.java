/*
 * Shows one contact or a bare number. onCreateView resolves who it is from the starting intent (a
 * directory contact, a search result or a number), builds the numbers list and, when asked, the
 * matching call log rows. onActivityCreated then binds the options panel and the avatar. The
 * resolved login links these parts: it keys the panel's policy fetch and decides whether the
 * contact counts as visible. While resumed, the fragment listens for rates and stores them in the
 * adapter's rate map for the number rows. Static helpers serve the avatar viewer, the media
 * gallery and the invite screen.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.calllog.CallsLogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.ImageViewer;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.rates2.RateInfo;
import unique.packagename.features.rates2.RateListener;
import unique.packagename.features.search.FoundUser;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.messages.item.AttachmentRow;
import unique.packagename.messages.item.ChatContext;
import unique.packagename.messages.item.MessageItem;
import unique.packagename.messages.item.MessageItemFactory;
import unique.packagename.sip.SipContactsSync;

/**
 * A contact's info screen: avatar, name, the numbers with their free, paid and invite actions,
 * the calls of the contact when opened from the call log, and the options panel.
 */
public class ContactInfoFragment extends Fragment implements RateListener {

	/**
	 * Built with the looper of the thread that creates the fragment; onRateInfo posts its redraws
	 * to it.
	 */
	final Handler handler = new Handler();
	ImageView avatarImage;
	boolean showCallLog;
	/** Bit 0x80 shows the invite action. */
	int panelsVisibility = 0x80;

	private Account2 contact;
	private FoundUser foundUser;
	/**
	 * The app login: the search result's own, or the one resolved from the contact; null when the
	 * contact has none.
	 */
	private String login;
	private ContactNumbersAdapter adapter;
	private ContactInfoPanel panel;
	/**
	 * Receives the loaded avatar; it is marked cancelled in onDestroy.
	 */
	private final AvatarApplier avatarApplier = new AvatarApplier(this);

	/**
	 * An activity started without an intent is treated as a normal view, not a picker.
	 */
	private RequestType mode() {
		return getActivity().getIntent() == null ? RequestType.NORMAL : RequestType.getFromIntent(getActivity().getIntent());
	}

	final boolean isPickingPhoneNumber() {
		return mode() == RequestType.PICK_PHONE_NUMBER;
	}

	final boolean isPickingNumberForShare() {
		return mode() == RequestType.PICK_PHONE_NUMBER_FOR_SHARE;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.contact_info, container, false);
		final Intent intent = getActivity().getIntent();
		foundUser = intent.getParcelableExtra("EXTRA_FOUND_USER");
		showCallLog = intent.getBooleanExtra("extra_show_call_log", false);
		// A missing id reads as -1.
		contact = VippieApplication.getContactDirectory().findAccountById(intent.getLongExtra("EXTRA_CONTACT_ID", -1L), true);
		final String number = intent.getStringExtra("EXTRA_NOT_A_CONTACT_NUMBER");
		// An unknown number becomes a NullSafeStringHolder named by the search result's label, or
		// else by the number itself. The number is its only uri, of type 6 when it starts with a
		// letter and 3 otherwise.
		if (contact == null) {
			final NullSafeStringHolder unknown = new NullSafeStringHolder();
			unknown.setName(foundUser != null ? foundUser.getContactLabel() : number);
			if (number != null) {
				unknown.addUri(number, SipContactsSync.startsWithLetter(number) ? 6 : 3);
			}
			contact = unknown;
		}
		login = foundUser != null ? foundUser.login : VippieApplication.getSipManager().getContactsSync().resolveNumber(contact);

		avatarImage = (ImageView) view.findViewById(R.id.contact_info_avatar);
		((TextView) view.findViewById(R.id.contact_info_name)).setText(
				VippieApplication.resolveDisplayName(contact, getString(R.string.contact_name_default)));
		// Rates start empty; onRateInfo fills the map and the rows then redraw.
		adapter = new ContactNumbersAdapter(this, getActivity(), contact, new HashMap<String, RateInfo>(), foundUser);
		((ListView) view.findViewById(R.id.contact_info_numbers)).setAdapter(adapter);
		if (showCallLog) {
			showCalls((LinearLayout) view.findViewById(R.id.contact_info_call_log), intent);
		}
		return view;
	}

	/** Lists the calls the call log passed in with their type, time and length. */
	private void showCalls(final LinearLayout callsView, final Intent intent) {
		// Only the login's calls whose ids appear in the passed array are listed, each call
		// checked against every id. A missing array lists none, yet the container is still shown.
		final long[] ids = intent.getLongArrayExtra("extra_call_log_ids");
		final CallsLogEntry[] calls = VippieApplication.getCallLog().findEntriesByNumber(intent.getStringExtra("extra_call_log_login"));
		for (final CallsLogEntry call : calls) {
			for (final long id : ids == null ? new long[0] : ids) {
				if (call.id != null && call.id == id) {
					final TextView row = new TextView(getActivity());
					// Types outside 0 to 3 use the label at index 2.
					row.setText(getResources().getStringArray(R.array.call_log_types)[call.type >= 0 && call.type < 4 ? call.type : 2]
							+ " " + DateUtils.formatDateTime(getActivity(), call.date.getTime(),
							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
							+ " " + DateUtils.formatElapsedTime(call.duration));
					callsView.addView(row);
				}
			}
		}
		callsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The panel callbacks close over login, so a contact without one gets an empty fetch key
		// and is reported as not visible.
		panel = new ContactInfoPanel(getActivity()) {
			@Override
			public Policy.FetchValues getFetchValues() {
				// A contact with no app login has no messages or policy of its own: an empty key, not null.
				return new Policy.FetchValues(login != null ? login : "", 0);
			}

			@Override
			public void onWallpaperChanged() {
			}

			@Override
			public boolean isContactVisible() {
				return login != null;
			}
		};
		// Contact and login are set before bindViews and bindListeners run.
		panel.contact = contact;
		panel.contactId = login;
		panel.bindViews();
		panel.bindListeners();
		// The first uri's avatar is tried first and applied at once, even when null; only then
		// does the contact-wide avatar load as a fallback.
		final Bitmap avatar = contact.uris.isEmpty() ? null
				: VippieApplication.getContactDirectory().loadUriAvatar(contact.uris.get(0), avatarApplier);
		avatarApplier.onBitmapLoaded(avatar);
		if (avatar == null) {
			AvatarLoader.getInstance().setAvatar(avatarImage, VippieApplication.getContactDirectory().loadAvatar(contact, null));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The panel is attached again on each resume.
		panel.attach2(getActivity());
		// The rate listener is registered only while resumed and removed in onPause, so no rate
		// arrives for a paused screen.
		VippieApplication.getFeatureManager().getRateChecker().addListener(this);
	}

	@Override
	public void onPause() {
		VippieApplication.getFeatureManager().getRateChecker().removeListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		avatarApplier.cancelled = true;
		super.onDestroy();
	}

	/** Stores a rate under the number without the "int" prefix and redraws the rows. */
	@Override
	public void onRateInfo(final RateInfo rateInfo) {
		// "int123" is stored under the normalized "123"; a prefix without "int" is normalized as
		// it is.
		final String number = rateInfo.mPrefix.startsWith("int") ? rateInfo.mPrefix.substring(3) : rateInfo.mPrefix;
		adapter.rates.put(SipContactsSync.normalizeNumber(number), rateInfo);
		// The map changes on the calling thread; only the redraw is posted to the handler's
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Redraws the number rows when a call returns.
	 */
	final void handleCallResult(final Intent intent) {
		adapter.notifyDataSetChanged();
	}

	/** Opens the contact's avatar full size. */
	static View.OnClickListener getAvatarClickListener(final ContactInfoFragment fragment) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(fragment.getActivity(), ImageViewer.class);
				intent.putExtra("extra_contact_id", fragment.contact.id);
				fragment.startActivity(intent);
			}
		};
	}

	/** The attachment rows of the messages, for the contact's media gallery. */
	public static List<AttachmentRow> convertMessages(final List<com.jalvatra.messages.Message> messages, final ChatContext context) {
		final List<AttachmentRow> rows = new ArrayList<AttachmentRow>();
		for (final com.jalvatra.messages.Message message : messages) {
			final MessageItem item = MessageItemFactory.create(message, context);
			// Only items that are attachment rows are kept, in message order; all other items are
			// dropped.
			if (item instanceof AttachmentRow) {
				rows.add((AttachmentRow) item);
			}
		}
		return rows;
	}

	/** Opens the invite screen for the number. */
	static void tellFriend(final Activity activity, final String number) {
		// The number goes into the invite screen's intent as an extra.
		activity.startActivity(TellFriendActivity.addNumberExtra(number, new Intent(activity, TellFriendActivity.class)));
	}
}
