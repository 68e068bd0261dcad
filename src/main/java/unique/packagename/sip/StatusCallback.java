/*
 * Two-method listener; onFailed carries no detail about the failure.
 */
package unique.packagename.sip;

/** Told by the contacts sync: a number now uses the app (onConfirmed), or a sync ended (onFailed). */
public interface StatusCallback {

	void onConfirmed(String number);

	void onFailed();
}
