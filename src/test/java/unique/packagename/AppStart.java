/*
 * Runs as a JUnit test only to get Robolectric's environment; it checks nothing beyond what launch
 * asserts, and its output is the printed screen.
 */
package unique.packagename;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the suite): launches the app from SplashActivity with the
 * stand-ins running, a new user or (-Dstart.registered=true) a registered one, and prints the visible
 * text of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so the flag is passed as -D to the JVM
        // running the test.
        if (Boolean.getBoolean("start.registered")) {
            StandIns.registeredUser("48501234567");
        } else {
            StandIns.start();
        }
        Activity screen = AppStartTest.launch();
        System.out.println("=== " + screen.getClass().getName() + " ===\n" + StandIns.visibleText(screen));
    }
}
