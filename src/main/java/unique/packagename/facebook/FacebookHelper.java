/*
 * Builds one share link from the download text resource as the shared address and
 * TellFriendSharer's default invite text as the quote, each URL-encoded, and opens it with
 * ACTION_VIEW. One shared instance serves every caller.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.northeastvoip.ocy.R;

import unique.packagename.features.tellfriend.TellFriendSharer;

/**
 * Posts the app's invite to the user's Facebook wall through Facebook's web share page.
 */
public final class FacebookHelper {

    private static final FacebookHelper instance = new FacebookHelper();

    public static FacebookHelper getInstance() {
        return instance;
    }

    /**
     * startActivity throws ActivityNotFoundException when nothing on the device can view the link.
     */
    public void postInvite(Activity activity) {
        // The page shares the download link with the invite text as its quote.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u="
                + Uri.encode(activity.getString(R.string.dialer_get_vippie)) + "&quote="
                + Uri.encode(TellFriendSharer.defaultInviteText(activity)))));
    }
}
