/*
 * Receives broadcasts for one contact-info fragment and hands each intent to that fragment's
 * handleCallResult, switching to the UI thread of the fragment's activity first; the given SIP URI
 * is kept in a field.
 */
package unique.packagename.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;

final class ContactCallReceiver extends BroadcastReceiver {

	SipUri uri;

	final ContactInfoFragment fragment;

	public ContactCallReceiver(ContactInfoFragment fragment, SipUri uri) {
		this.fragment = fragment;
		this.uri = uri;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				fragment.handleCallResult(intent);
			}
		});
	}
}
