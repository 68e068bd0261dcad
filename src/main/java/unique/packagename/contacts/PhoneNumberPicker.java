/*
 * Opens the contacts screen in phone-number pick mode and writes the user part of the picked SIP
 * URI into recipientInput.
 */
package unique.packagename.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

public final class PhoneNumberPicker extends ContactInputPanel {

	int requiredFlags;

	public PhoneNumberPicker(Fragment parentFragment) {
		super(parentFragment);
	}

	/**
	 * The type filter extra is sent only when requiredFlags is nonzero, so zero means no filter.
	 * The result comes back under request code 10001.
	 */
	@Override
	protected final void handleBundle(Bundle b) {
		final Intent i = new Intent(fragment.getActivity(), ContactsFragmentActivity.class);
		ContactPicker.putPickMode(RequestType.PICK_PHONE_NUMBER, i);
		if (requiredFlags != 0) {
			i.putExtra("contact_number_types_filter", requiredFlags);
		}
		fragment.startActivityForResult(i, 10001);
	}

	/**
	 * If the result has no "uri" extra, the input is left unchanged and a warning is logged.
	 */
	@Override
	protected final void handleIntent(Intent data) {
		final SipUri uri = data.getParcelableExtra("uri");
		if (uri != null) {
			recipientInput.setText(uri.user);
		} else {
			Log2.warning();
		}
	}
}
