package unique.packagename.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.IntentHelper;

/**
 * Default handling of avatars, selection and the context menu for rows of the contact list.
 */
final class ContactSelectionHandler implements ContactContextMenuListener, ContactAvatarProvider {

	/**
	 * All handler behaviour acts through this fragment, reading its mode, type flags and avatar
	 * size.
	 */
	private final ContactPicker fragment;

	@Override
	public final Bitmap loadAvatar(final Account2 contact) {
		return VippieApplication.getContactDirectory().loadAvatar(contact, fragment.avatarSize);
	}

	/**
	 * {@inheritDoc} Performs the action of the current pick mode when user has selected a Contact from the list.
	 */
	@Override
	public final void onContactSelected(final ContactItem key) {
		// The cast assumes every key handed to this listener is a ContactListRow; any other
		// ContactItem throws ClassCastException.
		final Account2 contact = ((ContactListRow) key).contact;
		if (contact == null) {
			Log2.warning();
			return;
		}
		switch (fragment.mode) {
			case PICK_PHONE_NUMBER_FOR_TELL:
			case PICK_PHONE_NUMBER_FOR_TELL_SMS:
			case PICK_PHONE_NUMBER:
				String.format("Picked contact: %s", contact.name);
				Log2.verbose();
				// The count decides the flow: more than one matching number opens a chooser, while
				// one or none goes straight to selectNumber.
				final int matchingNumbers = ContactNumberUtil.countMatching(contact, fragment.typeFlags);
				if (matchingNumbers > 1) {
					// user needs to pick a number
					ContactPicker.showPhoneChooser(fragment, fragment.getActivity(), contact);
				} else {
					// Reached with zero or one match, so findNumber may find no number and
					// selectNumber must cope with that.
					final SipUri contactNumber = ContactNumberUtil.findNumber(contact, fragment.typeFlags);
					ContactPicker.selectNumber(fragment, contactNumber);
				}
				break;
			case PICK_PHONE_NUMBER_FOR_SHARE:
				shareContact(contact);
				break;
			// Multiple pick collects its choices through the invite button, so a single row tap
			// does nothing here.
			case PICK_MULTIPLE_VIPPIE_NUMBER:
				break; // This is handled differently
			case PICK_CONTACT:
				final Intent data = new Intent();
				// Both id and lookup key are returned so the caller can resolve the contact either
				// way.
				data.putExtra("contact_id", contact.id);
				data.putExtra("contact_lookup_key", contact.key);
				fragment.getActivity().setResult(Activity.RESULT_OK, data);
				fragment.getActivity().finish();
				break;
			case PICK_CONTACT_ID:
				// The id is delivered only when the host activity implements ContactIdReceiver;
				// otherwise the tap is ignored.
				if (fragment.getActivity() instanceof ContactIdReceiver) {
					((ContactIdReceiver) fragment.getActivity()).onContactIdPicked(contact.id);
				}
				break;
			default:
				startInfoActivity(contact);
				break;
		}
	}

	/**
	 * On sharing a given contact, starts up the {@link MessagesFragmentActivity}.
	 */
	private void shareContact(final Account2 contact) {
		// Shares the currently selected address of the contact, and assumes getSelected() returns
		// a non-null entry.
		final String number = contact.getSelected().uri.user;

		final Context context = fragment.getActivity();
		final Intent incomingIntent = fragment.getActivity().getIntent();
		final Intent msgIntent = new Intent(context, MessagesFragmentActivity.class);
		final SipContactsSync contactSync = SipContactsSync.create(context);
		final String vippie = contactSync.getVippieNumber(SipContactsSync.normalizeNumber(number));

		BaseMessagesFragment.putAddressExtra(msgIntent, number);
		BaseMessagesFragment.putLoginExtra(msgIntent, vippie);
		ContactPicker.putPickMode(RequestType.PICK_PHONE_NUMBER_FOR_SHARE, msgIntent);
		// The incoming share (action, type, extras) is copied after the address, login and pick mode
		// are set, so an incoming extra with the same key overrides them.
		IntentHelper.copyShareExtras(incomingIntent, msgIntent);

		context.startActivity(msgIntent);
		fragment.getActivity().finish();
	}

	/**
	 * Launch InfoActivity as result of selection event
	 *
	 * @param contact the contact to view
	 */
	private void startInfoActivity(final Account2 contact) {
		final Intent intent = new Intent(fragment.getActivity(), ContactInfoActivity.class);
        intent.putExtra("EXTRA_CONTACT_ID", contact.id);
		fragment.startActivity(intent);
	}

	@Override
	public final void onCreateContextMenu2(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo info) {
		// The activity builds its own entries first, and the contact entries are added after them.
		fragment.getActivity().onCreateContextMenu(menu, view, info);
		final MenuInflater inflater = fragment.getActivity().getMenuInflater();
		inflater.inflate(R.menu.contacts_context, menu);
	}

	/**
	 * Deletes a contact and logs the exception in case of failure.
	 */
	static boolean deleteContact(final Account2 contact) {
		boolean success;
		try {
			// Any exception from removal counts as a failure, so callers only have to check the
			// boolean.
			success = VippieApplication.getContactDirectory().removeAccount(contact);
		} catch (final Exception e) {
			Log2.debug(e);
			success = false;
		}
		return success;
	}

	/**
	 * {@inheritDoc} Edits the contact, or asks for confirmation and deletes it; other items go to the activity.
	 */
	@Override
	public final boolean onContextItemSelected2(final ContactItem key, final MenuItem item) {
		boolean retValue = true;
		final Account2 contact = ((ContactListRow) key).contact;
		switch (item.getItemId()) {
			case R.id.contact_edit:
				ContactPicker.editContact(fragment, contact);
				break;
			case R.id.contact_delete:

				// Deletion runs only when the dialog's positive listener fires; the menu item
				// counts as handled as soon as the dialog is shown.
				ContactPicker.confirmDelete(fragment, contact.name, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						final boolean success = deleteContact(contact);
                        if (!success) {
                            ContactPicker.showDeleteError(fragment);
                        }
                    }
                });
                break;
            default:
                // Unhandled items take the activity's return value instead of true.
                retValue = fragment.getActivity().onContextItemSelected(item);
        }
        return retValue;
    }

    private ContactSelectionHandler(final ContactPicker fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte parameter is ignored and only sets this overload apart from the private
     * constructor.
     */
    ContactSelectionHandler(final ContactPicker fragment, final byte unused) {
        this(fragment);
    }
}
