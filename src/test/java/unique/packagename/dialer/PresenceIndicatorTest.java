/*
 * Checks that the drawer's status icon follows SIP registration by comparing the resource id its
 * drawable was created from. The icon shows offline right after launch. The test then waits for
 * the SIP service to register and the icon to turn online. Finally it forces a 403 on the next
 * registration and waits for both the status and the icon to fall back.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.StandIns;
import unique.packagename.sip.SipManager;

/** The drawer's registration indicator follows the SIP registration. */
@RunWith(RobolectricTestRunner.class)
public class PresenceIndicatorTest {

    /**
     * Compares resource ids instead of bitmaps by asking the drawable's shadow which resource it
     * came from.
     */
    private static int shown(ImageView icon) {
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void indicatorFollowsRegistration() throws Exception {
        StandIns.registeredUser("48501234567");
        Activity tabs = StandIns.launch();
        ImageView icon = tabs.findViewById(R.id.avatar_status_icon);
        assertEquals(R.drawable.presence_offline, shown(icon));

        StandIns.sipService();
        // Both conditions are awaited together because the icon can change after the registration
        // flag does, not in the same step.
        StandIns.await(() -> SipManager.getInstance().isRegistered() && shown(icon) == R.drawable.presence_online);

        // the server refuses the next registration: the indicator goes back to offline
        PJSIPWrapper.registrationCode = 403;
        // registrationCode is set first, so this re-registration of the first account receives the
        // 403.
        PJSIPWrapper.registerAccount(PJSIPWrapper.getAccounts()[0]);
        StandIns.await(() -> !SipManager.getInstance().isRegistered() && shown(icon) == R.drawable.presence_offline);
    }
}
