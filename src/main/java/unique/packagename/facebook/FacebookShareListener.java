/*
 * Keeps the helper and activity given at construction and, on the button press it is attached to,
 * posts the invite from that activity.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Yes" on the post-on-wall question: posts the invite.
 */
public final class FacebookShareListener implements DialogInterface.OnClickListener {

    private final FacebookHelper helper;
    private final Activity activity;

    public FacebookShareListener(FacebookHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.postInvite(activity);
    }
}
