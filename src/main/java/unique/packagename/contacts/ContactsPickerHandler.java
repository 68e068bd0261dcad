/*
 * Lets a fragment pick several contacts: it launches the contacts activity in multiple-pick mode,
 * optionally seeded with already chosen contacts from a bundle. When the result intent arrives, it
 * shows the chosen display names in the recipient field and keeps the list in selectedContacts.
 */
package unique.packagename.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvatra.log.Log2;

import java.util.List;

/**
 * Contact block panel with support for multiple contacts.
 */
public final class ContactsPickerHandler extends ContactInputPanel {
	/**
	 * In the code shown, only handleIntent sets this field, and it is replaced on each handled
	 * result.
	 */
	public List<ParacerableContactEntry> selectedContacts;

	/**
	 * @param fragment - fragment that owns controls
	 */
	public ContactsPickerHandler(Fragment fragment) {
		super(fragment);
	}

	@Override
	protected void handleBundle(Bundle bundle) {
		Intent intent = new Intent(fragment.getActivity(), ContactsFragmentActivity.class);
		ContactPicker.putSelectedTab(intent, 1);
		ContactPicker.putPickMode(RequestType.PICK_MULTIPLE_VIPPIE_NUMBER, intent);

		if (bundle != null) {
			/* bundle with contacts */
			MultiplePickFragment.addBundleToIntent(bundle, intent);
		}
		fragment.startActivityForResult(intent, 10001);

	}

	@Override
	protected void handleIntent(Intent intent) {
		List<ParacerableContactEntry> contactsExtra = intent.getParcelableArrayListExtra("key_multiple_contacts_picked");
		new StringBuilder("GroupChatContactInputPanel: Obtain contactsExtra:").append(contactsExtra.toString());
		Log2.debug();
		StringBuilder sb = new StringBuilder();
		int len = contactsExtra.size();
		for (int i = 0; i < len; i++) {
			ParacerableContactEntry contact = contactsExtra.get(i);
			sb.append(contact.mDisplayName);
			// The separator is added only between names, so A, B and C give "A, B, C" with no
			// trailing comma.
			if (i+1 < len) {
				sb.append(", ");
			}
		}
		recipientInput.setText(sb);
		selectedContacts = contactsExtra;
	}
}
