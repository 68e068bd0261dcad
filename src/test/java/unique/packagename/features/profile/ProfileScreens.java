/*
 * Shared opener for the profile tests: it clicks the drawer's avatar, starts My profile, and
 * returns its controller only after the loaded profile is set and the password row has a click
 * listener. Callers can then click rows at once and tear the screen down themselves.
 */
package unique.packagename.features.profile;

import android.app.Activity;
import com.northeastvoip.ocy.R;
import org.robolectric.android.controller.ActivityController;
import unique.packagename.MoreDrawer;

/** Opens My profile from the More drawer (its avatar) and waits until /profile.ashx and the password state are in. */
final class ProfileScreens {
    private ProfileScreens() {
    }

    static ActivityController<MyProfileActivity> open(Activity tabs) throws InterruptedException {
        ActivityController<MyProfileActivity> profile = MoreDrawer.start(MoreDrawer.click(tabs, R.id.avatar_image), MyProfileActivity.class);
        MyProfileActivity screen = profile.get();
        MoreDrawer.await(() -> screen.userProfile != null && screen.passwordView.hasOnClickListeners());
        return profile;
    }
}
