/*
 * A local binder: the service reference is set once and read directly after casting the IBinder.
 */
package unique.packagename.service;

import android.os.Binder;

/** Hands the running SipService to the SipManager that binds it. */
public final class SipServiceBinder extends Binder {

	public final SipService service;

	public SipServiceBinder(SipService service) {
		this.service = service;
	}
}
