/*
 * SIP listener that refreshes the owning contact picker's contacts on every presence change.
 */
package unique.packagename.contacts;

import com.jalvatra.sip.SipListener2;

final class ContactsRefreshListener implements SipListener2 {

	final ContactPicker fragment;

	/**
	 * {@inheritDoc} Refreshes the contacts shown by the fragment.
	 */
	@Override
	public final void onPresenceChanged() {
		ContactPicker.refreshContacts(this.fragment);
	}

	private ContactsRefreshListener(final ContactPicker fragment) {
		this.fragment = fragment;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor over the private one.
	 */
	ContactsRefreshListener(final ContactPicker fragment, final byte unused) {
		this(fragment);
	}
}
