/*
 * Holds the lock-screen answer panel and its ScreenLock widget, shown for incoming calls while the
 * keyguard is locked.
 */
package unique.packagename.calling;

import android.view.View;

import unique.packagename.dialer.widget.ScreenLock;

final class ScreenLockViews {
	final CallingFragment fragment;

	ScreenLockViews(CallingFragment fragment) {
		this.fragment = fragment;
	}

	public View panel;
	public ScreenLock lockView;
}
