/*
 * Shows the call history as a list with two filter buttons (all calls or missed calls) and offers
 * call, details, message, add-contact and delete actions on each row. Loading happens off the UI
 * thread: loadCalls starts a CallLogLoader and hands it the previous loader thread, so loads run
 * one after another. Each loader stores its output in the shared result field and posts message 1
 * to handler. Call-log changes reach onChanged and contact changes reach onAccountChanged, and
 * both reload with the current viewType. When the host activity passes EXTRA_NUMBER, every query
 * is limited to that number, the Details item is hidden, and tapping a row goes through
 * handleCallAction.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.calllog.CallLog2;
import com.jalvatra.calllog.CallsLogEntry;
import com.jalvatra.calllog.Listener;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountListener;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipListener2;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.NullSafeStringHolder;
import unique.packagename.contacts.a.AddContactHandler;
import unique.packagename.contacts.a.AddHandlerFactory;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.Notifications;

/**
 * Provides UI for the call logs.
 */
public final class CallLogFragment2 extends BaseScreenListFragment implements Listener, AccountListener  {

	/**
	 * Created in onCreate, before the list view exists, and attached to the list in onViewCreated;
	 * onResume empties it with setEntries(null).
	 */
	private CallLogAdapter adapter;
	private TextView messageView;
	private ImageButton inOutButton;
	private ImageButton missedButton;
	/**
	 * Most recently started loader, guarded by synchronized(this) in loadCalls; each new loader
	 * joins this one before it queries.
	 */
	private Thread loaderThread;
	/**
	 * Receives message 1, from a loader when it finishes and from onResume when a cached result
	 * can be shown again.
	 */
	Handler handler;
	/**
	 * Filter code read by CallLogLoader: 0 lists all entries and 3 lists type-2 rows, which
	 * logCall records as missed. onResume sets it to -1 only briefly.
	 */
	private int viewType;
	/**
	 * List scroll state; it is captured only while the fragment is visible.
	 */
	private Parcelable listState;
	/**
	 * Written by the loader thread and read by onResume to decide whether a new query is needed.
	 */
	CallLogResult result;
	CallLog2 callLog;
	/**
	 * Number filter from EXTRA_NUMBER; null means no filter, and the value is passed as-is to the
	 * call-log queries.
	 */
	String number;
	/**
	 * True when no number filter is set; it decides the tap action and whether the Details menu
	 * item appears.
	 */
	private boolean showAll;
	private boolean numberFiltered;
	
	/**
	 * Kept so that onActivityResult with request code 1 can pass the add-contact result back to
	 * the same handler.
	 */
	private AddContactHandler contactAdder;
	private SipListener2 sipListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The message view and the two filter buttons are cached here for onResume and
		// selectFilter.
		View view = inflater.inflate(R.layout.callslog, container, false);
		messageView = (TextView) view.findViewById(R.id.calllog_message);
		inOutButton = (ImageButton) view.findViewById(R.id.call_log_filter_in_out);
		missedButton = (ImageButton) view.findViewById(R.id.call_log_filter_missed);
		return view;
	}
	

	@Override
	public void onCreate(Bundle bundle) {
		callLog = VippieApplication.getCallLog();

		adapter = new CallLogAdapter(getActivity()) {
		};

		viewType = 0;
		// Starts loading with the all-calls filter as soon as the fragment is created, before the
		// number filter is read in onViewCreated.
		loadCalls(viewType);


		// Every insert or delete in CallLogImpl ends in notifyListeners, which calls onChanged
		// here and triggers a reload.
		callLog.addListener(this);
		VippieApplication.getContactDirectory().addListener(this);
		
		super.onCreate(bundle);
	}

	
	@Override
	public void onDestroy() {
		// Removes both registrations made in onCreate so that neither source calls back into a
		// destroyed fragment.
		VippieApplication.getContactDirectory().removeListener(this);
		callLog.removeListener(this);
		super.onDestroy();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log2.debug();
		registerForContextMenu(getListView());
		
		// When present, the loaders match this value against both the login and the display-name
		// columns.
		number = getActivity().getIntent().getStringExtra(
				"EXTRA_NUMBER");
		if (number != null) {
			showAll = false;
			numberFiltered = true;
		} else {
			showAll = true;
			numberFiltered = false;
		}

		setListAdapter(adapter);
		
		inOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			       // Storing the filter lets later reloads from onChanged, onAccountChanged and
			       // onResume keep the same view.
			       viewType = 0;
			       loadCalls(0);
			       selectFilter(R.id.call_log_filter_in_out);
			}
		});
		missedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			       viewType = 3;
			       loadCalls(3);
			       selectFilter(R.id.call_log_filter_missed);
			}
		});
		// The initial highlight matches viewType 0, which onCreate sets.
		selectFilter(R.id.call_log_filter_in_out);
			
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The missed-call notification is cleared only when this fragment is the page the user
		// sees.
		if(getUserVisibleHint()){
				Notifications.cancelMissedCallNotification(getActivity());
		}
		
		VippieApplication.getSipManager().getPresenceManager().addListener(sipListener);
		
		int type = viewType;
		// invalidate the view type so the adapter is cleared and the loading message is shown
		viewType = -1;
		String commonPart = "xxx mViewType!=type: ";
		boolean mViewTypeNot = viewType != type;
		commonPart += ""+mViewTypeNot;
		Log2.debug();
		if (viewType != type) {
			// The check above always passes because viewType was just set to -1, so the saved
			// filter is put back after each forced clear.
			viewType = type;
			adapter.setEntries(null);
			messageView.setText(R.string.msg_loading);
			messageView.setVisibility(View.VISIBLE);
		}
	
		
		// With no cached rows, a fresh query runs; otherwise message 1 is posted again so the
		// handler shows the cached result without going back to the database.
		if (result == null || result.calls == null || result.calls.length<=0) {
			loadCalls(type);
		}
		else{
			Message message = handler.obtainMessage(1);
							
			handler.sendMessage(message);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			// getActivity can be null when the hint arrives before the fragment is attached; in
			// that case onResume does the cancel instead.
			if(getActivity()!=null){
				Notifications.cancelMissedCallNotification(getActivity());
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
		VippieApplication.getSipManager().getPresenceManager().removeListener(sipListener);
	}

	/**
	 * Marks exactly one filter button as selected; an id that matches neither case changes
	 * nothing.
	 */
	private void selectFilter(int id){
		switch (id){ 
		case R.id.call_log_filter_in_out:
			inOutButton.setSelected(true);
			missedButton.setSelected(false);
			break;
		case R.id.call_log_filter_missed:
			inOutButton.setSelected(false);
			missedButton.setSelected(true);
			break;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, final View v, final int position, long id) {
		CallsLogEntry c = adapter.getEntry(position);
		// In number-filtered mode the login is used as both user and display name, with no server;
		// otherwise the server is looked up from the login.
		if (!showAll) {
			// call to the number from the contact card
			final String number1 = c.login;
			SipUri uri = SipUri.create(number1, null, number1, "");
			VippieApplication.handleCallAction(getActivity(), uri,
					0);

		} else {
			// Voicemail rows are not dialed on tap.
			if (!isVoicemail(c)) {
				final String login = c.login;
				final String number = c.number;
				SipUri uri = SipUri.create(login, SipServersManager.getServerForNumber(c.login), number, "");
				CallActivity.startCall(getActivity(), uri, false);
			}
		}
	}

	private boolean isVoicemail(CallsLogEntry c) {
		// readCall fills c.number from the display_name column, so this matches rows whose display
		// name is the localized voicemail label.
		return c.number.equals(getText(R.string.call_voicemail_displayname));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Parsing the context menu information.
		AdapterView.AdapterContextMenuInfo info = null;
		// Menu info from something other than an adapter view produces no menu.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log2.info(e);
			return;
		}

		Adapter adapter = getListAdapter();
		CallsLogEntry item = (CallsLogEntry) adapter.getItem(info.position);

		menu.setHeaderTitle(VippieApplication.getDisplayName(item.number));
		// Item ids are handled in onContextItemSelected: 3 calls, 1 opens details, 4 sends a
		// message, 5 adds to the phonebook, 2 deletes one row, 6 deletes the whole merged group.
		menu.add(0, 3, 0, R.string.menu_call);
		
		
		if (showAll) {
			menu.add(0, 1, 0, R.string.menu_details);
		}

		DeviceUtils.isSupported();
		menu.add(0, 4, 0, R.string.menu_send_msg);
		
		//if contact doesn't exist in the contacts list - allow user to add it
		String defDisplayName = getString(R.string.contact_name_default);
		Account2 account = VippieApplication.getContactDirectory().findContact(item.number, true);
			String displayName = VippieApplication.resolveDisplayName(account, defDisplayName);
			// resolveDisplayName falls back to the default name when no contact matches, so only
			// unknown numbers get the add option.
			if (defDisplayName.equals(displayName)) {
				menu.add(0, 5, 0, R.string.menu_add_to_phonebook);
			}
		
		
		menu.add(0, 2, 0, R.string.menu_delete);
		
		
		menu.add(0, 6, 0, R.string.menu_delete_all);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Context item callbacks can reach fragments that are not on screen, so only the visible
		// one acts on the item.
		if (info == null || !getUserVisibleHint()) {
			return super.onContextItemSelected(item);
		}

		Adapter adapter = getListAdapter();
		CallsLogEntry c = (CallsLogEntry) adapter.getItem(info.position);

		switch (item.getItemId()) {
		case 2:
			// Deletes only the row with this entry's own id; case 6 deletes every id merged into
			// the row.
			callLog.deleteEntry(c);
			return true;

		case 3:
			String login = c.login;
			String number = c.number;
			SipUri uri = SipUri.create(login, SipServersManager.getServerForNumber(login), number, "");
			// Passes true here, while a plain tap in onListItemClick passes false.
			CallActivity.startCall(getActivity(), uri, true);
			return true;


		case 1:
			if (!isVoicemail(c))
				openContactInfo(c, getActivity());
			return true;

		case 4:
			login = c.login;
			number = c.number;
			SipUri uri1 = SipUri.create(login, SipServersManager.getServerForNumber(login), number, "");
		
			VippieApplication.openMessages(getActivity(), uri1);
			return true;

		case 5:

			CallsLogEntry c1 = c;
			if (c1 != null) {
				String formatedNumber = formatNumber(c1);

				// The number type for the new contact is 3, or 6 when the address starts with a
				// letter.
				int defaultNumberType = 3;
				if (SipContactsSync.startsWithLetter(formatedNumber))
					defaultNumberType = 6;

				NullSafeStringHolder contact = new NullSafeStringHolder();
				contact.addUri(formatedNumber, defaultNumberType);

				contactAdder = AddHandlerFactory.createHandler(contact);
				// Request code 1 is the code that onActivityResult forwards back to contactAdder.
				contactAdder.showAddOptions(this.getActivity(),
				        1);
			}

			return true;

		case 6:
			callLog.removeEntry(c);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onChanged() {

		Log2.debug();
		// Reloads with whichever filter is current when the change arrives.
		loadCalls(viewType);
	}

	@Override
	public void onAccountChanged() {
		loadCalls(viewType);
	}

	/**
	 * Start new thread to loads the calls list from the log
	 */
	void loadCalls(int type) {
		// The lock keeps two concurrent calls from reading the same previous thread, so each new
		// loader waits for the one before it. Results are therefore posted in request order, and
		// the last request's result is the one left in result.
		synchronized (this) {
			Log2.debug();
			CallLogLoader loaderEntry = new CallLogLoader(this, type,
					loaderThread);
			loaderThread = new Thread(loaderEntry);
			loaderThread.start();
		}
	}


	public static void openContactInfo(CallsLogEntry c, Context context) {

		String login = c.login;
		String number = c.number;
		Account2 account = VippieApplication.getContactDirectory()
				.findAccountByKey(c.number, true);
		Intent intent = new Intent(context, ContactInfoActivity.class);
		intent.putExtra("EXTRA_CONTACT_ID", account.id);
		intent.putExtra("extra_show_call_log", true);
		intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER",
				formatNumber(c));
		intent.putExtra("extra_call_log_login", login);
		intent.putExtra("extra_call_log_displayname", number);
		// Passes the ids of every call merged into this row, so the details screen can show the
		// whole group.
		intent.putExtra("extra_call_log_ids", toLongArray(c.getIds()));
		context.startActivity(intent);

	}

	private static long[] toLongArray(ArrayList<Long> array) {
		// Unboxes each id in order; an empty list gives an empty array.
		long[] result = new long[array.size()];

		for (int i = 0; i < array.size(); i++) {
			result[i] = array.get(i);
		}
		return result;
	}

	private static String formatNumber(CallsLogEntry c) {
		// Uses the same rule as logCall: types 0 and 2 get a leading plus unless the number starts
		// with a letter or already has one. For example, type 0 with "4812" gives "+4812", while
		// "alice", "+4812" or any type-1 entry are returned unchanged.
		boolean internation0pattern = c.type == 0
				|| c.type == 2;
		boolean startsWithLetter = SipContactsSync
				.startsWithLetter(c.number);
		boolean startsWithPlus = c.number.startsWith("+");

		if (internation0pattern && !startsWithLetter && !startsWithPlus) {
			return "+" + c.number;
		} else {
			return c.number;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 1, which the add-contact flow uses, is handled.
		case 1:
			if (contactAdder != null) {
				contactAdder.handleResult(this.getActivity(), resultCode,
						data);
			}
			break;
		}
	}
	

	@Override
	public String getTitle(Context context) {
		
		return context.getString(R.string.calls_log_title);
	}
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) { 
		// getListView needs a created view, so the scroll state is captured only while visible.
		if(isVisible()){
			listState = getListView().onSaveInstanceState();
		}
		super.onSaveInstanceState(savedInstanceState);
    }
	
}
