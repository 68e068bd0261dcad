/*
 * Maps a message push key to an int type code: gm gives 0, vm 1, am 2 and lm 3, while tm, null and
 * any unknown key all give -1.
 */
package unique.packagename.push;

public final class PushMessageTypes extends PushNotificationTypes {
	public static int getVoicemailType(String keyword) {
		int type;

		if ("tm".equals(keyword)) {
			type = -1;
		} else if ("gm".equals(keyword)) {
			type = 0;
		} else if ("vm".equals(keyword)) {
			type = 1;
		} else if ("am".equals(keyword)) {
			type = 2;
		} else if ("lm".equals(keyword)) {
			type = 3;
		} else {
			type = -1;
		}
		
		return type;
	}
}
