/*
 * Builds the contacts screen. onCreateView takes the pick mode from the host activity's intent, or
 * from the fragment arguments when there are any, and an optional number-type filter, then wires
 * up the filter box and the context menu. From onResume to onPause the fragment listens to
 * presence and to the contact directory. Every change goes through refreshContacts, which reloads
 * the items on the UI thread, recycles the previous items into the pool and reapplies the saved
 * filter text. The static helpers take the fragment as their first argument. selectNumber ends a
 * pick either by calling a PhoneNumberSelectionListener host or by setting the activity result and
 * finishing.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountListener;
import com.jalvatra.account.AccountUri;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.TitleProvider;
import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSync;

/**
 * The contacts screen: a sectioned, filterable list of contacts that either opens a contact or, in
 * a pick mode, returns the picked number or contact to its host.
 */
public class ContactPicker extends unique.packagename.BaseScreenFragment implements TitleProvider, AccountListener {

	/**
	 * Only a default; onCreateView always overwrites it.
	 */
	RequestType mode = RequestType.NORMAL;
	/**
	 * Every bit is set, so unless the intent carries "contact_number_types_filter", the loader and
	 * ContactNumberUtil.matchesType get a value with all flags on.
	 */
	int typeFlags = Integer.MAX_VALUE;
	final ContactImageCallback avatarSize = new ContactImageCallback(this, (byte) 0);
	View clearButton;
	/**
	 * Reapplied by refreshContacts after each reload, so a reload keeps the typed filter; it is
	 * null until something assigns it.
	 */
	String filterText;
	ContactsList list;

	/**
	 * Each reload hands the previous items back to this pool before the new array replaces them.
	 */
	private final ContactItemPool pool = new ContactItemPool();
	private final ContactSelectionHandler selectionHandler = new ContactSelectionHandler(this, (byte) 0);
	private final ContactsRefreshListener refreshListener = new ContactsRefreshListener(this, (byte) 0);
	/**
	 * The array shown in the list; it is null until the first refresh has run.
	 */
	private ContactItem[] items;

	protected int getLayoutId() {
		return R.layout.contacts_picker;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(getLayoutId(), container, false);
		final Intent intent = getActivity().getIntent();
		mode = intent == null ? RequestType.NORMAL : RequestType.getFromIntent(intent);
		// Arguments win: when the fragment has any, they decide the mode even if the intent also
		// carried one.
		if (getArguments() != null) {
			mode = RequestType.getFromFragment(this);
		}
		list = (ContactsList) view.findViewById(R.id.contacts_list);
		// Without the extra, typeFlags stays all-ones and the list's setNumberTypesFilter is never
		// called.
		if (intent != null && intent.hasExtra("contact_number_types_filter")) {
			typeFlags = intent.getIntExtra("contact_number_types_filter", typeFlags);
			list.setNumberTypesFilter(typeFlags);
		}
		list.setModeContact(mode);
		final EditText filter = (EditText) view.findViewById(R.id.contacts_filter);
		clearButton = view.findViewById(R.id.contacts_filter_clear);
		// The button starts hidden. Setting the text to "" fires the filter's text watcher just as
		// typing would.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				filter.setText("");
			}
		});
		filter.addTextChangedListener(new FilterTextWatcher(this, (byte) 0));
		// Registers the inner adapter view, so a long press arrives in onCreateContextMenu with an
		// AdapterContextMenuInfo whose position indexes the list adapter.
		registerForContextMenu(list.getList());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each listener added here is removed in onPause. The refresh catches any changes that
		// happened while the screen was paused.
		VippieApplication.getSipManager().getPresenceManager().addListener(refreshListener);
		VippieApplication.getContactDirectory().addListener(this);
		refreshContacts(this);
	}

	@Override
	public void onPause() {
		// The same final listener instances are removed as were added, so the registrations stay
		// paired.
		VippieApplication.getSipManager().getPresenceManager().removeListener(refreshListener);
		VippieApplication.getContactDirectory().removeListener(this);
		super.onPause();
	}

	/** The phone book changed (added, edited or deleted contacts): reload the list. */
	@Override
	public void onAccountChanged() {
		refreshContacts(this);
	}

	@Override
	public String getTitle(final Context context) {
		return context.getString(R.string.contacts_title);
	}

	private ContactItem itemAt(final ContextMenu.ContextMenuInfo info) {
		// Rows that are not ContactItem, such as any other row type of the sectioned adapter, give
		// null, so callers must check for it.
		final Object item = list.getListAdapter().getItem(((AdapterView.AdapterContextMenuInfo) info).position);
		return item instanceof ContactItem ? (ContactItem) item : null;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		final ContactItem item = itemAt(menuInfo);
		if (item != null) {
			// The item's own action fills the menu; rows without an item get no menu entries.
			item.getAction().onCreateContextMenu2(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		// Pages of the tabs share the callback; only the visible one handles it.
		if (menuItem.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo && getUserVisibleHint() && list != null) {
			final ContactItem item = itemAt(menuItem.getMenuInfo());
			if (item != null) {
				return item.getAction().onContextItemSelected2(item, menuItem);
			}
		}
		// Anything not handled above, including selections from a tab that is not visible, goes to
		// the default handling.
		return super.onContextItemSelected(menuItem);
	}

	/** Reloads the contacts of the directory into the list, keeping the filter. */
	static void refreshContacts(final ContactPicker fragment) {
		final Activity activity = fragment.getActivity();
		// Returns quietly before the view exists or after the fragment has left its activity.
		if (fragment.list == null || activity == null) {
			return;
		}
		// Presence updates arrive on other threads; the list is only touched on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final List<ContactItem> loaded = new ArrayList<ContactItem>();
				// A new loader per refresh, given the selection handler and the pool, fills the
				// loaded list using the current typeFlags.
				new FilteredContactsLoader(fragment.selectionHandler, fragment.pool).onContactListChanged(loaded, fragment.typeFlags);
				// The old items are recycled before the field is replaced; on the first refresh
				// the field is still null.
				fragment.pool.recycle(fragment.items);
				fragment.items = loaded.toArray(new ContactItem[loaded.size()]);
				fragment.list.setContacts(fragment.items);
				// The filter is set after the contacts so that it applies to the new data.
				fragment.list.setFilter(fragment.filterText);
				// The empty message depends on the loaded count, not the filtered count. For
				// example, 5 contacts with a filter that matches none still show no message.
				fragment.list.setMessage(fragment.items.length == 0 ? fragment.getString(R.string.contacts_empty) : null);
			}
		});
	}

	/** Lets the user choose one of the contact's numbers that match the fragment's type flags. */
	static void showPhoneChooser(final ContactPicker fragment, final Activity activity, final Account2 contact) {
		// Only numbers whose type passes typeFlags are offered. With none matching, the dialog
		// shows just the contact's name as its title.
		final List<SipUri> numbers = new ArrayList<SipUri>();
		for (final AccountUri au : contact.uris) {
			if (ContactNumberUtil.matchesType(fragment.typeFlags, au.type)) {
				numbers.add(au.uri);
			}
		}
		final String[] labels = new String[numbers.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = numbers.get(i).user;
		}
		new AlertDialog.Builder(activity).setTitle(contact.name)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The index matches because labels were built from numbers in the same
						// order.
						selectNumber(fragment, numbers.get(which));
					}
				}).show();
	}

	/**
	 * Hands the picked number to a host that listens for it, normalised and with the number as its
	 * display name as the dialer hands it, or returns it as stored as the "uri" extra.
	 */
	static void selectNumber(final ContactPicker fragment, final SipUri number) {
		final Activity activity = fragment.getActivity();
		// A null number only shows a toast; the activity stays open and nothing is returned. A
		// listening host is called with forVideo false.
		if (number == null) {
			Toast.makeText(activity, R.string.contacts_no_number, Toast.LENGTH_SHORT).show();
		} else if (activity instanceof PhoneNumberSelectionListener) {
			((PhoneNumberSelectionListener) activity).onPhoneNumberSelected(SipUri.create(SipContactsSync.normalizeNumber(number.user), "", number.user, ""), false);
		} else {
			// The caller gets RESULT_OK with the number as stored, not normalised.
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("uri", number));
			activity.finish();
		}
	}

	public static void putPickMode(final RequestType mode, final Intent intent) {
		mode.setupStartIntent(intent);
	}

	public static void setRequestCode(final Intent intent, final int requestCode) {
		intent.putExtra("request_code", requestCode);
	}

	public static void putSelectedTab(final Intent intent, final int tab) {
		intent.putExtra("selected_tab", tab);
	}

	static void editContact(final ContactPicker fragment, final Account2 contact) {
		// Any exception while building or starting the edit intent, for example when no activity
		// handles it, becomes a toast.
		try {
			fragment.startActivity(VippieApplication.getContactDirectory().createAccountIntent(contact));
		} catch (final Exception e) {
			Toast.makeText(fragment.getActivity(), R.string.no_activity, Toast.LENGTH_SHORT).show();
		}
	}

	static void confirmDelete(final ContactPicker fragment, final String name, final DialogInterface.OnClickListener onDelete) {
		// onDelete runs only for Yes; No has a null listener, so the dialog just closes.
		new AlertDialog.Builder(fragment.getActivity())
				.setMessage(fragment.getString(R.string.contacts_delete_confirm, name))
				.setPositiveButton(R.string.button_yes, onDelete)
				.setNegativeButton(R.string.button_no, null).show();
	}

	static void showDeleteError(final ContactPicker fragment) {
		Toast.makeText(fragment.getActivity(), R.string.contacts_delete_error, Toast.LENGTH_SHORT).show();
	}
}
