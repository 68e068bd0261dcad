/*
 * Cancels the dialog it belongs to, which also runs that dialog's cancel listener, if any, rather
 * than only dismissing it.
 */
package unique.packagename.facebook;

import android.content.DialogInterface;

/**
 * "No" on the post-on-wall question: closes it without posting.
 */
public final class FacebookCancelListener implements DialogInterface.OnClickListener {

    final FacebookHelper helper;

    public FacebookCancelListener(FacebookHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
