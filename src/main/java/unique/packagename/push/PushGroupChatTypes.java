/*
 * Maps a group-chat push key to an int type code: gc_gm gives 0, gc_vm 1, gc_am 2 and gc_lm 3,
 * while gc_tm, null and any unknown key all give -1.
 */
package unique.packagename.push;

public final class PushGroupChatTypes extends PushNotificationTypes {
	public static int getGroupChatType(String keyword) {
		int type;

		if ("gc_tm".equals(keyword)) {
			type = -1;
		} else if ("gc_gm".equals(keyword)) {
			type = 0;
		} else if ("gc_vm".equals(keyword)) {
			type = 1;
		} else if ("gc_am".equals(keyword)) {
			type = 2;
		} else if ("gc_lm".equals(keyword)) {
			type = 3;
		} else {
			type = -1;
		}
		
		return type;
	}
}
