/*
 * Shows call history and voicemail in one list screen, with three filter buttons that switch
 * between all calls, missed calls and voicemail. Call rows come from cursor loaders whose ids
 * equal the view type. onLoadFinished keeps only the loader that matches viewType, applies the
 * search filter and hands the result to CursorSwapper on the UI thread. Voicemails come straight
 * from the application's voicemail store through a separate adapter that is built on first use.
 * SIP, contact and voicemail listeners are registered over the lifecycle, and each routes back
 * into the call adapter, applyViewType or loadVoicemails.
 */
package unique.packagename.callslog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountListener;
import com.jalvatra.calllog.CallLog2;
import com.jalvatra.calllog.CallsLogEntry;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipListener;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.NullSafeStringHolder;
import unique.packagename.contacts.a.AddContactHandler;
import unique.packagename.contacts.a.AddHandlerFactory;
import unique.packagename.features.voicemail.VoiceMessage;
import unique.packagename.features.voicemail.VoicemailListener;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.Notifications;
import org.apache.commons.lang.StringUtils;

/**
 * Implements AccountListener so that contact directory changes re-run applyViewType for the
 * current view.
 */
public final class CallLogFragment extends BaseScreenListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AccountListener{
		
	/**
	 * Registered with the SIP manager only between onResume and onPause, so call changes refresh
	 * the list only while the screen is resumed.
	 */
	private SipListener callListener = new CallListener(this);

	private TextView messageView;

	private ImageButton inOutButton;
	private ImageButton missedButton;
	private ImageButton voicemailButton;
	private FloatingActionButton dialpadButton;
	/**
	 * Starts at -1, meaning no view chosen yet, and onViewCreated replaces any negative value with
	 * CALLS_VIEW. CALLS_VIEW and MISSED_CALLS_VIEW also serve as loader ids.
	 */
	public int viewType = -1;

	/**
	 * List scroll state captured in onSaveInstanceState and reapplied by restoreListState before
	 * items are shown.
	 */
	private Parcelable listState;

	/**
	 * Cached entries; when they are non-empty, changeViewType shows them through the SHOW_LIST
	 * message instead of going to the loader.
	 */
	CallLogResult callData;

	/**
	 * SearchFilter reads this for each cursor row; the empty string accepts every row.
	 */
	String searchText = "";

	/**
	 * Kept through the add-contact flow so that onActivityResult can pass the result back to the
	 * same handler.
	 */
	private AddContactHandler contactActionHelper;

	/**
	 * Call rows adapter, created in onCreate; the list shows either this adapter or
	 * voicemailAdapter.
	 */
	BaseCallLogAdapter callLogAdapter;

	private VoicemailListAdapter voicemailAdapter;
	/**
	 * Non-null only after loadVoicemails first builds the voicemail adapter; onDestroy unregisters
	 * it only in that case.
	 */
	private VoicemailListener voicemailListener;
	private CallLog2 callLogManager;

	private boolean hasNumberFilter;
	/**
	 * True when the screen was opened without EXTRA_NUMBER; it decides what a row tap does and
	 * whether Details is offered.
	 */
	private boolean isGeneralView;

	/**
	 * Number taken from the hosting activity's intent; when it is set, showCallItems uses its
	 * display name as the message text.
	 */
	private String extraNumber;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.callslog, container, false);
		messageView = (TextView)view.findViewById(R.id.calllog_message);

		inOutButton = (ImageButton) view.findViewById(R.id.call_log_filter_in_out);
		missedButton = (ImageButton) view.findViewById(R.id.call_log_filter_missed);
		voicemailButton = (ImageButton) view.findViewById(R.id.call_log_filter_voicemail);

		dialpadButton = (FloatingActionButton) view.findViewById(R.id.dialpad_button_recents);

		dialpadButton.setOnClickListener(new DialpadClickListener(this));
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView and onViewCreated, so the adapter exists by the time
		// onViewCreated installs it. The directory listener added here is removed in onDestroy.
		super.onCreate(savedInstanceState);

		callLogManager = VippieApplication.getCallLog();
		callLogAdapter = new CallLogAdapter(this, getActivity());
		VippieApplication.getContactDirectory().addListener(this);
	}

	@Override
	public void onDestroy() {
		VippieApplication.getContactDirectory().removeListener(this);
		if (voicemailListener != null)
			VippieApplication.getVoicemail().listeners.remove(voicemailListener);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log2.debug();

		registerForContextMenu(getListView());

		
		// The activity intent decides the mode: with EXTRA_NUMBER the screen is limited to one
		// number, otherwise it is the general log.
		extraNumber = getActivity().getIntent().getStringExtra("EXTRA_NUMBER");
		if (extraNumber != null) {
			isGeneralView = false;
			hasNumberFilter = true;
		}
		else {
			isGeneralView = true;
			hasNumberFilter = false;
		}

		if (viewType < 0) {
			viewType = CALLS_VIEW;
		}
		
		// Starts the loader, or loads voicemails, for the current view.
		applyViewType(viewType);
		
		selectFilter(filterIdForType(viewType));
		
		setListAdapter(callLogAdapter);

		inOutButton.setOnClickListener(new InOutClickListener(this));
		missedButton.setOnClickListener(new MissedClickListener(this));
		voicemailButton.setOnClickListener(new VoicemailClickListener(this));
		selectFilter(R.id.call_log_filter_in_out);
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Cancels the missed-call notification only when this page is actually visible;
		// setUserVisibleHint covers the case where it becomes visible later.
		if (getUserVisibleHint())
			Notifications.cancelMissedCallNotification(getActivity());

		VippieApplication.getSipManager().addListener(callListener);
		// Re-applies the current view on every resume, so the list either reloads or shows cached
		// data.
		changeViewType(viewType);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// The hint can arrive while getActivity is still null, so the notification is
			// cancelled only once an activity exists.
			if(getActivity()!=null)
				Notifications.cancelMissedCallNotification(getActivity());
		}

			super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onPause() {
		super.onPause();
		VippieApplication.getSipManager().removeListener(callListener);
	}

	/**
	 * Marks the button of the given filter as selected and the others as not selected.
	 */
	public void selectFilter(int id) {
		// An id that matches none of the three buttons changes nothing.
		switch (id) 
		{
		case R.id.call_log_filter_in_out:
			inOutButton.setSelected(true);
			missedButton.setSelected(false);
			voicemailButton.setSelected(false);
			break;
		case R.id.call_log_filter_missed:
			inOutButton.setSelected(false);
			missedButton.setSelected(true);
			voicemailButton.setSelected(false);
			break;
		case R.id.call_log_filter_voicemail:
			inOutButton.setSelected(false);
			missedButton.setSelected(false);
			voicemailButton.setSelected(true);
			break;
		}		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {		
		CallsLogEntry listItem = callLogAdapter.getEntry(position);

		// Number-filtered mode passes the entry's name as both the user and the display name to
		// the application's call action, with no server lookup.
		if (!isGeneralView) {
			String number = listItem.name;
			SipUri uri = SipUri.create(number, null, number, "");
			VippieApplication.handleCallAction(getActivity(), uri, 0);
		}
		else {
			// A tap on the voicemail summary row places no call; otherwise the server is looked up
			// from the entry's name, and number becomes the display text.
			if (!isVoicemailEntry(listItem)) {
				SipUri uri = SipUri.create(listItem.name, SipServersManager.getServerForNumber(listItem.name), listItem.number, "");
				CallActivity.startCall(getActivity(), uri, false);
			}
		}
	}

	private boolean isVoicemailEntry(CallsLogEntry listItem) {
		// Compares the entry's number with the localized voicemail display name string.
		return listItem.number.equals(getText(R.string.call_voicemail_displayname));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		Log2.debug();
		AdapterContextMenuInfo info;
		// A menu info of any other type produces no menu, only a logged warning.
		try {
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log2.warning(e);
			return;
		}

		// Voicemail view: the header uses the contact name found for the sender's SIP user, or the
		// voicemail's display name if that contact name is empty. With no user, the header stays
		// empty.
		if (viewType == VOICEMAIL_VIEW) {
			VoiceMessage voicemail = voicemailAdapter.getVoicemail(info.position);

			String login = SipUri.parse(voicemail.from).user;
			String headerTitle = "";
			if (login != null) {
				Account2 contact = VippieApplication.getContactDirectory().findAccountByKey(login, true);
				headerTitle = contact.name;
				if (StringUtils.isEmpty(headerTitle)) //name is empty
					headerTitle = voicemail.displayName;
			}

			menu.setHeaderTitle(headerTitle);
			menu.add(0, CONTEXT_MENU_CALL, 0, R.string.menu_call);
			menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
		}
		else {
			CallsLogEntry listItem = callLogAdapter.getEntry(info.position);
			
			menu.setHeaderTitle(VippieApplication.getDisplayName(listItem.number));
			menu.add(0, CONTEXT_MENU_CALL, 0, R.string.menu_call);
			// Details appears only in the general view.
			if (isGeneralView) menu.add(0, CONTEXT_MENU_DETAILS, 0, R.string.menu_details);
			DeviceUtils.isSupported();
			menu.add(0, CONTEXT_MENU_MESSAGE, 0, R.string.menu_send_msg);

			// A number counts as a contact when resolveDisplayName returns something other than
			// the default name string; only numbers that are not contacts get the add-to-contacts
			// entry.
			String defaultName = this.getString(R.string.contact_name_default);
			Account2 contact = VippieApplication.getContactDirectory().findAccountByKey(listItem.number, true);
			String displayName = VippieApplication.resolveDisplayName(contact, defaultName);
			boolean isContact = !defaultName.equals(displayName);
			if (!isContact)
				menu.add(0, CONTEXT_MENU_ADD_TO_CONTACTS, 0, R.string.menu_add_to_phonebook);

			menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);

			menu.add(0, CONTEXT_MENU_DELETE_ALL, 0, R.string.menu_delete_all);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		// Context item selections are offered to each fragment in the activity, so a page that is
		// not visible must not act on a menu raised elsewhere.
		if (menuInfo != null && getUserVisibleHint()) {
		if (viewType == VOICEMAIL_VIEW) {
			VoiceMessage voicemail = voicemailAdapter.getVoicemail(menuInfo.position);
			switch (item.getItemId()) {
			case CONTEXT_MENU_DELETE:
				deleteVoicemail(voicemail.id);
				return true;
			case CONTEXT_MENU_CALL:
				VippieApplication.getVoicemail().callVoicemail(getActivity(), voicemail.id);
				return true;
			}
		}
		else {
			// The position is resolved through the adapter when the item is selected, so the entry
			// is whichever row currently sits there.
			final CallsLogEntry listItem = callLogAdapter.getEntry(menuInfo.position);
			
			switch (item.getItemId()) {
			case CONTEXT_MENU_DELETE:
				callLogManager.removeEntry(listItem);
				return true;
			case CONTEXT_MENU_DELETE_ALL:
				callLogManager.removeAllEntries(listItem);
				return true;
			case CONTEXT_MENU_CALL:
					// As in onListItemClick, name is the SIP user and number is the display text.
					String number = listItem.name;
					String displayName = listItem.number;
					SipUri	 uri = SipUri.create(number, SipServersManager.getServerForNumber(number), displayName, "");
					CallActivity.startCall(getActivity(), uri, false);
				return true;
			case CONTEXT_MENU_DETAILS:
				// Details is skipped for the voicemail summary row, but the selection is still
				// consumed.
				if (!isVoicemailEntry(listItem))
					openContactInfo(listItem, getActivity());
				return true;
			case CONTEXT_MENU_MESSAGE:
					String number2 = listItem.name;
					String displayNumber = listItem.number;
					SipUri uri2 = SipUri.create(number2, SipServersManager.getServerForNumber(number2), displayNumber, "");
					VippieApplication.openMessages(getActivity(), uri2);
				return true;
			case CONTEXT_MENU_ADD_TO_CONTACTS:
				if (listItem != null) {
					// The display number may gain a leading plus (see getDisplayNumber), and
					// whether it starts with a letter picks the instance type handed to the
					// add-contact data.
					String displayNumber2 = getDisplayNumber(listItem);
					int instanceType = SipContactsSync.startsWithLetter(displayNumber2) ? 6 : 3;
					NullSafeStringHolder data = new NullSafeStringHolder();
					data.addUri(displayNumber2, instanceType);
					contactActionHelper = AddHandlerFactory.createHandler(data);
					// The result comes back through onActivityResult with REQUEST_ADD_TO_CONTACTS.
					contactActionHelper.showAddOptions(getActivity(), REQUEST_ADD_TO_CONTACTS);
				}
				return true;
			}
		}
		}
		
		// Unhandled ids, non-visible pages and missing menu info fall through to the superclass.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onAccountChanged() {
		// Re-applies the current view whenever the contact directory reports a change.
		applyViewType(viewType);
	}
	
	private void setMessageText(String text) {
		// A null text hides the message view; any other text shows it.
		if (text == null) {
			messageView.setVisibility(View.GONE);
		}
		else {
			messageView.setVisibility(View.VISIBLE);
		}
		messageView.setText(text);
	}

	private void showEmptyMessage() {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(R.string.calllog_empty_list);
	}

	private void showLoadingMessage() {
		messageView.setText(R.string.msg_loading);
		messageView.setVisibility(View.VISIBLE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// The loader id equals the view type. Both cases query the same grouped URI and
		// projection, and the missed case adds a selection. Any other id returns null.
		switch (id)
		{
			case CALLS_VIEW:
			{
				cursorLoader = new CursorLoader(getActivity(), CallsLogImplProvider.	callLogGroupUri, CallsLogImplProvider.countProjection, null, null, null);
				break;
			}
			case MISSED_CALLS_VIEW:
			{
				cursorLoader = new CursorLoader(getActivity(), CallsLogImplProvider.callLogGroupUri, CallsLogImplProvider.countProjection, "type=2", null, null);
				break;
			}
		}
		return cursorLoader;
	}

	public static int filterIdForType(int viewType)
	{
		int id;
		// Unknown types, including -1, map to the in/out button; for example, VOICEMAIL_VIEW (4)
		// gives the voicemail button id.
		switch (viewType)
		{
			case MISSED_CALLS_VIEW: id = R.id.call_log_filter_missed; break;
			case VOICEMAIL_VIEW: id = R.id.call_log_filter_voicemail; break;
			case CALLS_VIEW:
			default: id = R.id.call_log_filter_in_out; break;
		}
		return id;
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter's data so it keeps no reference to the cursor the loader is
		// releasing.
		swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// Both filters' loaders stay registered and reload on every change; only the shown one fills the list.
		if (loader.getId() != viewType) {
			return;
		}
		// The empty message is shown first; CursorSwapper keeps it, replaces it or hides it once
		// the adapter count is known.
		showEmptyMessage();

		CallFilter searchFilter = new SearchFilter(this);
		CallLogData data;
		// A null cursor means no data is passed on to the adapter.
		if (c == null) {
			data = null;
		}
		else {
			// Collect the positions of the rows accepted by the search filter
			ArrayList<Integer> positions = new ArrayList<Integer>();
			// Example: with search text 12 and rows numbered 123, 456 and 129, positions becomes
			// [0, 2].
			if (c.moveToFirst()) {
				do {
					if (searchFilter.accepts(c)) {
						positions.add(c.getPosition());
					}
				} while (c.moveToNext());
			}
			data = CallLogData.create(c, CursorPositions.of(positions));
		}
		swapCursor(data);
	}

	private void swapCursor(final CallLogData cursor) {
		// A detached fragment has no activity, so the swap is dropped. runOnUiThread runs the
		// swapper at once when already on the UI thread and posts it otherwise.
		if (isAdded()) {
			final Activity activity = getActivity();
			activity.runOnUiThread(new CursorSwapper(this, cursor));
		}
	}

	void loadVoicemails() {
		// A null list means voicemails are not loaded yet, so the loading message is shown. The
		// first non-null list builds the adapter and registers VoicemailChangeListener, which
		// calls back here on later changes. Later calls hand the adapter the current list, sort it
		// by date and refresh it.
		ArrayList<VoiceMessage> messages = VippieApplication.getVoicemail().messages;
		if (messages == null)
		{
			showLoadingMessage();
		}
		else
		{
			// An empty list shows the empty message but still goes on to set up or refresh the
			// adapter.
			if (messages.isEmpty())
			{
				showEmptyMessage();
			}
			if (voicemailAdapter == null)
			{
				voicemailAdapter = new VoicemailListAdapter(getActivity(), messages, new VoicemailDeleteListener(this));
				voicemailListener = new VoicemailChangeListener(this);
				VippieApplication.getVoicemail().listeners.add(voicemailListener);
			}
			else
			{
				voicemailAdapter.voicemails = messages;
				voicemailAdapter.sortByDate();
				voicemailAdapter.notifyDataSetChanged();
			}
		}

	}
	
	public static void openContactInfo(CallsLogEntry entry, Context cnt) {
		// Fills the entry with the ids of calls that share its SIP address and date before they
		// are packed into the intent.
		entry.setIds( VippieApplication.getCallLog().getCallIds(entry.getSipAddress(), entry.date) );
		Account2 contact = VippieApplication.getContactDirectory().findAccountByKey(entry.number, true);
		
		// The details activity receives the contact id, the display number (possibly with an added
		// plus), the entry's name and number, and the call ids as a long array.
		Intent intent = new Intent(cnt, ContactInfoActivity.class);
		intent.putExtra("EXTRA_CONTACT_ID", contact.id);
		intent.putExtra("extra_show_call_log", true);
		intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", getDisplayNumber(entry));
		intent.putExtra("extra_call_log_login", entry.name);
		intent.putExtra("extra_call_log_displayname", entry.number);
		intent.putExtra("extra_call_log_ids", toLongArray(entry.getIds()));
		
		cnt.startActivity(intent);
	}
	
	private static long[] toLongArray(ArrayList<Long> list) {
		// Unboxes each element, so a null element throws NullPointerException.
		long[] ret = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}
	
	private static String getDisplayNumber(CallsLogEntry entry) {
		String displayNumber = entry.number;
		
		//	Patch the display with information in entry.
		int type = entry.type;
		// Adds a plus for entries of type 0 or 2 whose number neither starts with a letter nor
		// already has a plus. Example: type 0 with 12345 gives +12345, while type 0 with bob, or
		// type 1 with 12345, stays as it is.
		boolean top = ((type == 0) || (type == 2));
		boolean errorPhone = (top && (!SipContactsSync.startsWithLetter(displayNumber)) && !displayNumber.startsWith("+"));
		if (errorPhone)	{
			displayNumber = "+" + displayNumber;
		}
		
		return displayNumber;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the add-to-contacts request is handled, and only if the handler from the context
		// menu still exists.
		switch (requestCode) {
			case REQUEST_ADD_TO_CONTACTS:
				if (contactActionHelper != null)
					contactActionHelper.handleResult(getActivity(), resultCode, data);
				break;
		}
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.calls_log_title);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only a visible list has a scroll state worth capturing; otherwise the previously saved
		// state is kept.
		if (isVisible()) {
			listState = getListView().onSaveInstanceState();
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Created along with the fragment, so it is bound to the looper of the constructing thread.
	 * CallListener posts refresh tasks to it, and changeViewType sends SHOW_LIST to it.
	 */
	final Handler handler = new CallLogHandler(this);
	
	static final int REQUEST_ADD_TO_CONTACTS = 1;

	/**
	 * Static so that the voicemail delete listener and the context menu can share it; any
	 * exception is logged and not rethrown.
	 */
	static void deleteVoicemail(final String id) {
		try {
			VippieApplication.getVoicemail().deleteMessage(id);
		} catch (Exception e) {
			Log2.warning("Error deleting voicemail ", e);
		}
	}

	final void restoreListState() {
		// Does nothing until a state has been saved, or while the fragment is detached.
		if (listState != null && isAdded())
			getListView().onRestoreInstanceState(listState);
	}

	void showCallItems(final CallsLogEntry[] callsArray) {
		// Only the array's length matters: null or empty shows the empty message, otherwise the
		// message shows the filter number's display name or is hidden.
		if (callsArray == null || callsArray.length <= 0) {
			showEmptyMessage();


		}
		else {
			if (extraNumber != null) {
				String name = VippieApplication.getDisplayName(extraNumber);
				setMessageText(name);
			}
			else {
				setMessageText(null);
			}
		}
	}

	final void changeViewType(final int type) {
		new StringBuilder("xxx mViewType!=type: ").append(viewType != type);

		Log2.debug();
		// Voicemail needs no loader, so it is applied at once.
		if (type == VOICEMAIL_VIEW) {
			viewType = type;
			applyViewType(type);
		}
		else {
			if (viewType != type) {
				//If view type has changed - show "loading" progress while data is calculating
				viewType = type;
				showLoadingMessage();
			}

			// With cached entries, the handler shows them on its next turn; otherwise
			// applyViewType starts or reuses the loader for this type.
			if (callData != null && callData.entries != null && callData.entries.length > 0) {
				//If data is already present - show it
				Message msg = handler.obtainMessage(SHOW_LIST);
				handler.sendMessage(msg);
			}
			else
				applyViewType(type);
		}


	}

	public void applyViewType(int type) {
		// Voicemails load before their adapter is installed, because loadVoicemails creates that
		// adapter on first use. For call views, initLoader with the type as id either reuses an
		// existing loader and redelivers its last result, or creates one through onCreateLoader.
		if (VOICEMAIL_VIEW == type)
		{
			Notifications.cancelVoicemailNotification(getActivity());

			loadVoicemails();
			if (getListAdapter() != voicemailAdapter)
				setListAdapter(voicemailAdapter);
		}
		else
		{
			if (getListAdapter() != callLogAdapter)
				setListAdapter(callLogAdapter);
			getLoaderManager().initLoader(type, null, this);
		}
	}

	/**
	 * Message code that CallLogHandler handles as its case 1.
	 */
	private final static int SHOW_LIST = 1;

	/**
	 * CALLS_VIEW and MISSED_CALLS_VIEW are also the loader ids that onLoadFinished compares with
	 * viewType.
	 */
	static final int CALLS_VIEW = 0;
	static final int MISSED_CALLS_VIEW = 3;
	static final int VOICEMAIL_VIEW = 4;

	/**
	 * Item ids shared by both context menus; voicemail rows use only DELETE and CALL.
	 */
	private static final int CONTEXT_MENU_DETAILS = 1;
	private static final int CONTEXT_MENU_DELETE = 2;
	private static final int CONTEXT_MENU_CALL = 3;
	private static final int CONTEXT_MENU_MESSAGE = 4;
	private static final int CONTEXT_MENU_ADD_TO_CONTACTS = 5;
	private static final int CONTEXT_MENU_DELETE_ALL = 6;

}
