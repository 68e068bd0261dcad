/*
 * Stores the application context in a static field when constructed; each new instance replaces
 * it, and the argument must not be null.
 */
package unique.packagename.context;

import android.content.Context;

/**
 * Keeps the application context from start-up on.
 */
public final class ContextHolder {

	private static Context context;

	public ContextHolder(Context context) {
		ContextHolder.context = context.getApplicationContext();
	}
}
