/*
 * Shows an uncaught error to the user and must run on the UI thread because it builds views and a
 * dialog. The title uses the message of the deepest cause, and the body holds the full stack trace
 * of the original error in a scrollable view. The error is logged before the dialog with its Exit
 * button appears.
 */
package unique.packagename.calling;

import android.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashDialogRunnable implements Runnable {
	final CrashHandler handler;
	final Throwable error;

	CrashDialogRunnable(CrashHandler paramCrashHandler, Throwable paramThrowable) {
		this.handler = paramCrashHandler;
		this.error = paramThrowable;
	}

	public final void run() {
		Throwable localThrowable = this.error;
		// Follows getCause down to the root; if the root has no message, the title reads "Fatal
		// error: null".
		while (localThrowable.getCause() != null) {
			localThrowable = localThrowable.getCause();
		}
		String str1 = "Fatal error: " + localThrowable.getMessage();
		StringWriter localStringWriter = new StringWriter();
		// printStackTrace prints the whole cause chain, so the body shows every level while the
		// title shows only the root.
		this.error.printStackTrace(new PrintWriter(localStringWriter));
		String str2 = localStringWriter.toString();
		TextView localTextView = new TextView(this.handler.activity);
		localTextView.setText(str2);
		// Scaled pixels make the 8-point trace text follow the user's font size setting.
		localTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0F);
		ScrollView localScrollView = new ScrollView(this.handler.activity);
		localScrollView.addView(localTextView);
		Log.e("CallActivity", str1, this.error);
		CrashDialogExitListener localCrashHandler = new CrashDialogExitListener(this);
		new AlertDialog.Builder(this.handler.activity).setTitle(str1).setView(localScrollView).setPositiveButton("Exit", localCrashHandler).show();
	}
}
