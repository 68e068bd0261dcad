/*
 * Static helpers for moving launch and share data between intents. copyExtras ignores a null
 * source or one without extras, but target must be non-null; copyShareExtras also needs a non-null
 * source, since it reads its action first.
 */
package unique.packagename.util;

import android.content.Intent;

public final class IntentHelper {

	public static void copyExtras(Intent source, Intent target) {
		if (source != null && source.getExtras() != null) {
			target.putExtras(source.getExtras());
		}
	}

	/**
	 * True when the intent was started in a new task, so what it opens goes to a new task too.
	 */
	public static boolean needsNewTask(Intent intent) {
		// Tests the NEW_TASK bit; a null intent gives false.
		return intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
	}

	public static boolean isShareIntent(Intent intent) {
		return intent != null && (Intent.ACTION_SEND.equals(intent.getAction())
				|| Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
	}

	/**
	 * Hands the shared content (action, mime type, text/stream extras) on to the target.
	 */
	public static void copyShareExtras(Intent source, Intent target) {
		target.setAction(source.getAction());
		target.setType(source.getType());
		copyExtras(source, target);
	}
}
