/*
 * Robolectric tests of the first registration screens. One test drives the welcome screen from
 * AppStartTest: its terms and privacy links must start SimpleWebView with the page URI in the
 * "extra_uri" extra, and agreeing must lead to BeginActivity. The other test builds
 * RegistrationActivity straight from an intent and checks that its action bar tabs and its view
 * pager stay in step. Both tests call StandIns.start before any activity is created.
 */
package unique.packagename.registration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.AppStartTest;
import unique.packagename.StandIns;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.registration.fragment.RegistrationActivity;

/** The welcome screen opens the terms and privacy pages, and agreeing goes on to the begin screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void welcomeLinksAndAgree() throws Exception {
        StandIns.start();
        Activity welcome = AppStartTest.launch();
        welcome.findViewById(R.id.registration_terms).performClick();
        // Reading the intent takes it off the shadow's queue, so the read after the privacy click
        // returns that click's intent and not this one.
        Intent terms = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), terms.getComponent().getClassName());
        assertEquals(welcome.getString(R.string.dialer_eula), terms.getStringExtra("extra_uri"));
        welcome.findViewById(R.id.registration_privacy).performClick();
        assertEquals(welcome.getString(R.string.dialer_privacy), Shadows.shadowOf(welcome).getNextStartedActivity().getStringExtra("extra_uri"));
        welcome.findViewById(R.id.welcome_agree).performClick();
        // The agree click is checked by the class of the screen that was started, not by reading
        // an intent.
        assertEquals(BeginActivity.class, StandIns.next(welcome).getClass());
    }

    /**
     * The deprecated tabbed log-in / sign-up screen, which nothing opens, opened by its intent: it starts
     * on the asked tab, tabs and pages follow each other, and a new intent returns to the filled log-in.
     */
    @Test
    public void tabbedRegistrationByIntent() throws Exception {
        StandIns.start();
        // setup() takes the activity through creation to resumed with start_tab 1. The sign-up
        // tab, index 1, must then be both the pager page and the selected navigation tab.
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("start_tab", 1)).setup();
        RegistrationActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(screen.getString(R.string.registration_sign_up), bar.getTabAt(1).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, bar.getSelectedNavigationIndex());
        // The link works both ways: selecting a tab moves the pager, and moving the pager selects
        // the tab.
        bar.selectTab(bar.getTabAt(0));
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());

        // The new intent carries only user_id and no start_tab. After the main looper runs its
        // queued work, the pager must be back on page 0, the log-in tab, with the user ID copied
        // into the login field.
        controller.newIntent(new Intent().putExtra("user_id", "alice.smith"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("alice.smith", ((TextView) screen.findViewById(R.id.registration_user_login)).getText().toString());
    }
}
