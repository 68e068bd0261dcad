/*
 * Bitmap callback that has the owning contact picker refresh its contacts when an image loads,
 * unless imageLoaded is set.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;

import com.jalvatra.account.Account2;
import unique.packagename.util.BitmapCallback;

final class ContactImageCallback implements BitmapCallback<Account2> {

	private final ContactPicker fragment;
	boolean imageLoaded;

	/** {@inheritDoc} Refreshes the contact list once a contact image has been loaded. */
	@Override
	public final void onBitmapLoaded(final Bitmap result) {
		if (!this.imageLoaded) {
			ContactPicker.refreshContacts(this.fragment);
		}
	}

	private ContactImageCallback(final ContactPicker fragment) {
		this.fragment = fragment;
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible constructor over the
	 * private one.
	 */
	ContactImageCallback(final ContactPicker fragment, final byte unused) {
		this(fragment);
	}
}
