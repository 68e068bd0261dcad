/*
 * Turns message codes sent to the activity's uiHandler into toasts on the UI thread. -1 shows the
 * id error with the app name filled in, 409 shows the email-in-use error, and 410 shows the
 * invalid-email error. Any other code is ignored.
 */
package unique.packagename.features.profile;

import android.os.Handler;
import android.os.Message;

import com.northeastvoip.ocy.R;

final class ProfileMessageHandler extends Handler {
	final MyProfileActivity activity;

	ProfileMessageHandler(MyProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message m) {
		switch(m.what) {
		case -1:
			String s_error_id = activity.getString(R.string.profile_error_id_error);
			String appName = activity.getString(R.string.app_name);
			s_error_id = String.format(s_error_id, appName);
			activity.showToast(s_error_id);
			break;
		case 409:
			s_error_id = activity.getString(R.string.profile_error_email_used);
			activity.showToast(s_error_id);
			break;
		case 410:
			String s_error = activity.getString(R.string.profile_error_email_wrong);
			activity.showToast(s_error);
			break;
		}
	}
}
