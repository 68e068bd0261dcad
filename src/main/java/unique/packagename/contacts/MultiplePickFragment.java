/*
 * Contact picker for choosing several contacts at once: it uses its own layout, switches the list
 * to multiple choice and wires an invite button. Ids passed in the starting intent's "contacts"
 * extra are marked invalid in the list. Tapping the invite container or its text collects the
 * picked rows, turns each into a parcelable entry of id, name and selected number, and finishes
 * the activity with RESULT_OK; with nothing picked the tap does nothing.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.List;

public final class MultiplePickFragment extends ContactPicker {

	private LinearLayout inviteContainer;
	private TextView inviteText;

	@Override
	protected final int getLayoutId() {
		return R.layout.contacts_multiple_pick;
	}

	/**
	 * Copies every entry of the bundle into the intent's extras.
	 */
	public static void addBundleToIntent(final Bundle columns, final Intent intent) {
		intent.putExtras(columns);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		this.inviteContainer = (LinearLayout) view.findViewById(R.id.contacts_invite_container);
		this.inviteText = (TextView) view.findViewById(R.id.contacts_invite_text);
		// Each view gets its own listener instance, but both act the same.
		this.inviteContainer.setOnClickListener(createInviteClickListener());
		this.inviteText.setOnClickListener(createInviteClickListener());
		this.inviteText.setText(R.string.gc_invite_button);
		this.list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Contacts passed in by the caller cannot be picked
		final Intent intent = this.getActivity().getIntent();
		if ((intent != null) && intent.hasExtra("contacts")) {
			final long[] contacts = intent
					.getLongArrayExtra("contacts");
			list.setInvalidContactsId(contacts);
		}

		return view;
	}

	/**
	 * Creates the listener of the invite button that returns the picked contacts to the calling activity.
	 * 
	 * @return onClickListener that finishes the activity with the picked contacts.
	 */
	private View.OnClickListener createInviteClickListener() {
		final View.OnClickListener inviteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<ContactItem> contactsPicked = MultiplePickFragment.this.list.getPickedContacts();
				// An empty pick leaves the activity open and sets no result.
				if (contactsPicked.size() > 0) {
					ArrayList<ParacerableContactEntry> extras = new ArrayList<ParacerableContactEntry>();

					for (ContactItem item : contactsPicked) {
						// Each picked row's contact is cast to NullSafeStringHolder; the number is
						// the user part of its selected URI.
						NullSafeStringHolder contact = (NullSafeStringHolder) ((ContactListRow) item).contact;
						ParacerableContactEntry e = new ParacerableContactEntry(contact.id, contact.name, contact.getSelected().uri.user);
						extras.add(e);
					}

					new StringBuilder("ContactsActivity: MultipleContactsSelected: ").append(extras);
					Log2.debug();
					Intent intent = new Intent();
					// Callers read the entries back under key_multiple_contacts_picked.
					intent.putParcelableArrayListExtra("key_multiple_contacts_picked", extras);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		};
		return inviteListener;
	}
}
