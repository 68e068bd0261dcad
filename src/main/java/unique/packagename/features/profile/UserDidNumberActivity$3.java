package unique.packagename.features.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.northeastvoip.ocy.R;

/**
 * Creates the wait dialog. It can be cancelled and dismissed by an outside touch, and any
 * dismissal clears the field so the next showProgressDialog call makes a new one.
 */
final class UserDidNumberActivity$3 implements Runnable {
	final UserDidNumberActivity activity;

	UserDidNumberActivity$3(UserDidNumberActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.progressDialog = ProgressDialog.show(activity.context, "",
				activity.getString(R.string.please_wait));
		activity.progressDialog.setCancelable(true);
		activity.progressDialog.setCanceledOnTouchOutside(true);
		activity.progressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						activity.progressDialog = null;
					}
				});
	}
}
