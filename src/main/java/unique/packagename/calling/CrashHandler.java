/*
 * Uncaught exception handler that posts a CrashDialogRunnable to the activity's UI thread, since
 * the dialog and its views must be built there.
 */
package unique.packagename.calling;

import android.app.Activity;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	final Activity activity;

	public CrashHandler(Activity paramActivity) {
		this.activity = paramActivity;
	}

	public final void uncaughtException(Thread paramThread, Throwable paramThrowable) {
		this.activity.runOnUiThread(new CrashDialogRunnable(this, paramThrowable));
	}
}
