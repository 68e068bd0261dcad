/*
 * Tells whether a call push key means an incoming call: only "ic" gives true, while "mc", null and
 * any other key give false.
 */
package unique.packagename.push;

public final class PushCallTypes extends PushNotificationTypes {
	public static boolean isIncomingCall(String keyword) {
		boolean isIncoming = false;
		
		if ("ic".equals(keyword)) {
			isIncoming = true;
		} else if ("mc".equals(keyword)) {
			isIncoming = false;
		}
		
		return isIncoming;
	}
}
