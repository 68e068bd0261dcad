/*
 * Helpers that move between screens as a user would: click a view, read the intent it started,
 * check its target class and build that activity through create, start and resume, idling the main
 * looper after each step so posted work has run. launch and await only delegate to AppStartTest
 * and StandIns.
 */
package unique.packagename;

import android.app.Activity;
import android.content.Intent;
import java.util.function.BooleanSupplier;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Test helper for the profile and account tests: reach screens the way a user does, from the More drawer on. */
public final class MoreDrawer {
    private MoreDrawer() {
    }

    /** The first screen of the app start (the tabs, for a registered user). */
    public static Activity launch() {
        return AppStartTest.launch();
    }

    /** Clicks the view and returns the intent it started. */
    public static Intent click(Activity activity, int viewId) {
        // performClick returns false when the view has no click listener, so an unwired view fails
        // here rather than at the missing intent.
        Assert.assertTrue(activity.findViewById(viewId).performClick());
        // Lets work posted by the click run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        Assert.assertNotNull("nothing started", next);
        return next;
    }

    /** Clicks the view, then starts the screen it asked for like the system would. */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        return start(click(from, viewId), screen).get();
    }

    /** Starts the screen an intent asked for like the system would (created, started, resumed). */
    public static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> screen) {
        // The intent must name the expected screen exactly, so a click that leads elsewhere fails
        // before anything is built.
        Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** Runs the main looper until the condition holds (background requests to the stand-ins finish), at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        StandIns.await(condition);
    }
}
