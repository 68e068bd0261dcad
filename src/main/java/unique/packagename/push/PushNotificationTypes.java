/*
 * Turns a push key into a notification type code by exact match against fixed "~~"-separated key
 * lists. Call keys give 0, message keys 1, "vn" 2, "cj" 3 and group-chat keys 6, and any other
 * key, including null, gives 1. Subclasses add finer lookups for each type.
 */
package unique.packagename.push;

public abstract class PushNotificationTypes {


	public static int getNotificationType(String keys) {
		int type;
		
		if (containsToken("mc~~ic", keys)) {
			type = 0; // call
		} else if (containsToken("tm~~vm~~gm~~am", keys)) {
			type = 1; // SMS
		} else if (containsToken("vn", keys)) {
			type = 2; // voicemail
		} else if (containsToken("cj", keys)) {
			type = 3; // social
		} else {
			if (containsToken("gc_ng~~gc_tm~~gc_vm~~gc_gm~~gc_am~~gc_lm", keys)) {
				type = 6; // group chat
			} else {
				type = 1; // SMS
			}
		}
		
		return type;
	}

	/**
	 * Splits the first argument on "~~" and compares each token for equality with the second; for
	 * example, ("mc~~ic", "ic") is true, but ("mc~~ic", "i") is false.
	 */
	private static boolean containsToken(String keys, String key) {
		boolean contains = false;
		
		String[] tokens = keys.split("~~");
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals(key)) {
				contains = true;
				break;
			}
		}
		
		return contains;
	}
}
