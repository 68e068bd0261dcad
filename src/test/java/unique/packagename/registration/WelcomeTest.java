package unique.packagename.registration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.AppStartTest;
import unique.packagename.StandIns;
import unique.packagename.dialer.SimpleWebView;

/** Job 1: the welcome screen opens the terms and privacy pages, and agreeing goes on to the begin screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void welcomeLinksAndAgree() throws Exception {
        StandIns.start();
        Activity welcome = AppStartTest.launch();
        welcome.findViewById(R.id.registration_terms).performClick();
        Intent terms = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), terms.getComponent().getClassName());
        assertEquals(welcome.getString(R.string.dialer_eula), terms.getStringExtra("extra_uri"));
        welcome.findViewById(R.id.registration_privacy).performClick();
        assertEquals(welcome.getString(R.string.dialer_privacy), Shadows.shadowOf(welcome).getNextStartedActivity().getStringExtra("extra_uri"));
        welcome.findViewById(R.id.welcome_agree).performClick();
        assertEquals(BeginActivity.class, StandIns.next(welcome).getClass());
    }
}
