/*
 * A compound view that wraps a HeaderListView backed by a ContactsListAdapter, plus a message line
 * and an invite/add-contact button. Callers push data in through setContacts and narrow it through
 * setFilter and the filter-mode setters, all of which write adapter fields directly. Item clicks
 * toggle contact ids in pickedIds, which lives across filter changes. setFilter re-checks those
 * ids after each filter pass, and getPickedContacts reads them back.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unique.packagename.features.tellfriend.TellFriendActivity;

public class ContactsList extends LinearLayout {

	ContactsListAdapter adapter;
	Context context;

	private HeaderListView headerList;
	private TextView inviteText;
	private TextView messageText;
	
	/**
	 * Ids toggled by item clicks. Because it is keyed by id and not by position, a pick survives
	 * re-filtering and reordering.
	 */
	Set<Long> pickedIds = new HashSet<Long>();

	public ContactsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContactsList(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		Log2.verbose();
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.contacts_list, this);

		messageText = (TextView) findViewById(R.id.contacts_message);

		inviteText = (TextView) findViewById(R.id.contacts_invite);
		headerList = (HeaderListView) findViewById(R.id.contacts_list_contacts);

		// With a filter active and no rows, this opens TellFriendActivity. Otherwise it asks the
		// contacts app to show or force-create a contact for "tel:" plus the raw filter text.
		inviteText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String unkownNumber = adapter.filterPattern;
				if (adapter.isFiltered() && adapter.getCount() == 0) {
					Intent intent = new Intent(ContactsList.this.context, TellFriendActivity.class);
					ContactsList.this.context.startActivity(intent);
				} else {
					Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + unkownNumber));
					intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);

					try {
						ContactsList.this.getContext().startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(ContactsList.this.getContext(), ContactsList.this.getContext().getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

			adapter = new ContactsListAdapter(context);
			ContactsListAdapter a = adapter;
			// The contains check keeps ContactListRow from being registered twice in the adapter's
			// row type list.
			if (!a.rowTypes.contains(ContactListRow.class)) {
				a.rowTypes.add(ContactListRow.class);
			}
			headerList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A failed cast or a failing onContactSelected is logged, and that click is
					// dropped without changing pickedIds.
					try {
						ContactItem contact = (ContactItem) adapter
								.getItem(position);
						contact.getContent().onContactSelected(contact);
						// A second click on the same contact removes its id, so each click flips
						// the pick.
						if (pickedIds.contains(contact.getId())) {
							pickedIds.remove(contact.getId());
						} else {
							pickedIds.add(contact.getId());
						}
					} catch (Exception e) {
						Log2.warning(
								"Error handling click event on contactlist item",
								e);
					}
				}
			});

			headerList.setAdapter(adapter);

	}

	/**
	 * Builds a new ContactIndex and re-applies the current filter pattern to it, so newly pushed
	 * data shows up already filtered. Does nothing if no adapter exists.
	 */
	public void setContacts(ContactItem[] contacts) {
		if (adapter == null) {
			return;
		} else {
			ContactsListAdapter a = adapter;
			a.index = new ContactIndex(contacts);
			a.applyFilter();
			a.notifyDataSetChanged();
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		headerList.getListView().setOnScrollListener(scrollListener);
	}

	/**
	 * Only CHOICE_MODE_MULTIPLE is acted on. Any other mode is ignored and leaves selectable as it
	 * was.
	 */
	public void setChoiceMode(int mode) {
		if (ListView.CHOICE_MODE_MULTIPLE == mode) {
			headerList.getListView().setChoiceMode(mode);
			adapter.selectable = true;
		}
	}

	public void setModeContact(RequestType mode) {
		// PICK_CONTACT gets full rows. Every other type, null included, gets compact rows.
		if (mode == RequestType.PICK_CONTACT) {
			adapter.compact = false;
		} else {
			adapter.compact = true;
		}
	}

	/**
	 * Walks only the adapter's current rows, so a picked contact that the active filter hides is
	 * not returned.
	 */
	public List<ContactItem> getPickedContacts() {
		List<ContactItem> contactIds = new ArrayList<ContactItem>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (pickedIds.contains(adapter.getItemId(i))) {
				contactIds.add((ContactItem) adapter.getItem(i));
			}
		}

		return contactIds;
	}

	public void setFilter(String filter) {

			if (adapter != null) {
				ContactsListAdapter a = adapter;
				a.filterPattern = filter;
				// Notifies only when applyFilter reports a change. The refresh at the end still
				// notifies unconditionally.
				if (a.applyFilter()) a.notifyDataSetChanged();
			

				if (adapter.getCount() == 0) {
					inviteText.setVisibility(View.VISIBLE);
				} else {
					inviteText.setVisibility(View.GONE);
				}
				setAddContactBtnText(adapter.isFiltered());

				// Row positions shift under a new filter, so the check marks are cleared and then
				// set again from pickedIds. For example, if picked id 7 moves from position 3 to
				// 0, position 0 is checked.
				adapter.setSelected(null);
				for (int i = 0; i < adapter.getCount(); i++) {
					if (pickedIds.contains(adapter.getItemId(i))) {
						headerList.getListView().setItemChecked(i, true);
					}
				}
				refresh();
			}

	}

	protected void setAddContactBtnText(boolean showInvite) {
		if (showInvite) {
			String text = String.format(context.getString(R.string.contact_invite_to_vippie),
					context.getString(R.string.app_name));
			
			inviteText.setText(text);			
		} else {
			inviteText.setText(R.string.menu_add_contact);
		}
	}

	/**
	 * A null message hides the line. An empty string still shows it.
	 */
	public void setMessage(String message) {
		if (message == null) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
		}
		messageText.setText(message);
	}

	public void setMessage(int message) {
		if (message == 0) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
		}
		messageText.setText(message);
	}

	public ListAdapter getListAdapter() {
		return adapter;
	}

	public ListView getList() {
		return headerList.getListView();
	}

	public final void refresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void setNumberTypesFilter(int filter) {
		adapter.rowLimit = filter;
	}

	/**
	 * This shares filterMode with setFavoriteFilter (1 for this filter, 2 for favourites, 0 for
	 * none), so the last call wins. Turning either off clears both. Nothing is re-filtered here;
	 * the mode takes effect on the next setFilter or setContacts.
	 */
	public void setVippieFilter(boolean show) {
		if (adapter != null) {
			ContactsListAdapter a = adapter;
			if (show) {
				a.filterMode = 1;
			} else {
				a.filterMode = 0;
			}
		}
	}

	public void setFavoriteFilter(boolean show) {
		if (adapter != null) {
			ContactsListAdapter a = adapter;
			if (show) {
				a.filterMode = 2;
			} else {
				a.filterMode = 0;
			}
		}
	}

	/**
	 * Listeners are cleared on detach. The item and invite listeners are attached only in init,
	 * and the scroll listener only by setOnScrollListener.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		inviteText.setOnClickListener(null);
		headerList.getListView().setOnItemClickListener(null);
		headerList.getListView().setOnScrollListener(null);
	}

	public void setInvalidContactsId(long[] invalidIds) {
		adapter.selectedIds = invalidIds;
	}

}
