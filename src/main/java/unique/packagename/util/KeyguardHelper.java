/*
 * Wraps one KeyguardLock behind a disabled flag so dismiss and restore calls pair up; all methods
 * share the object's lock. The same KeyguardLock is kept for reenableKeyguard, because it
 * re-enables only what that lock disabled.
 */
package unique.packagename.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Dismisses the lock screen for a call taken from a push dialog, and puts it back afterwards.
 */
public final class KeyguardHelper {

	private final Context context;
	private KeyguardManager.KeyguardLock keyguardLock;
	private boolean disabled;

	public KeyguardHelper(Context context) {
		this.context = context;
	}

	public synchronized void disableKeyguard() {
		// Repeated calls while disabled do nothing.
		if (!disabled) {
			if (keyguardLock == null) {
				keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
						.newKeyguardLock(KeyguardHelper.class.getName());
			}
			keyguardLock.disableKeyguard();
			disabled = true;
		}
	}

	/**
	 * Brings the lock screen back if this helper dismissed it.
	 */
	public synchronized void restoreKeyguard() {
		if (disabled) {
			keyguardLock.reenableKeyguard();
			disabled = false;
		}
	}

	/**
	 * Forgets the lock, so the next dismissal starts from the current keyguard state.
	 */
	public synchronized void reset() {
		// While disabled the lock is kept, so a later restore still has it.
		if (!disabled) {
			keyguardLock = null;
		}
	}
}
