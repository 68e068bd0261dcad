/*
 * Exercises the activity that offers a native call or an app call, built straight from an intent
 * by open. Order matters. The first app-entry tap happens before SIP registers and must end in the
 * empty-number toast. Then the app is launched and registered, and the started activities are
 * cleared so later reads see only the chooser's own intents. After that, entry 0 starts
 * ACTION_CALL and finishes the chooser, entry 1 starts nothing and shows a toast, and an intent
 * without a number closes at once.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.StandIns;

/**
 * The native/app call chooser (nothing in the app opens it: started by its intent).
 * Entry 0 places the native call, entry 1 goes to the app's call action; no number closes it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallmodeTest {

    /**
     * EXTRA_NUMBER is left out when number is null; the last assertion uses that case.
     */
    private static NativeCallmodeActivity open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeCallmodeActivity.class);
        if (number != null) {
            intent.putExtra("EXTRA_NUMBER", number);
        }
        return Robolectric.buildActivity(NativeCallmodeActivity.class, intent).setup().get();
    }

    @Test
    public void choicesPlaceTheNativeCallOrGoToTheAppAction() throws Exception {
        // The server's first sipServers entry is overwritten before anything registers.
        StandIns.start().sipServers.set(0, new String[] {"4", "sip.example"});
        StandIns.registeredUser("48501234567");
        Application app = RuntimeEnvironment.getApplication();
        // no SIP server known yet for the number: the app entry refuses it
        open("+48221234567").getListView().performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.empty_number_error), ShadowToast.getTextOfLatestToast());
        StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(unique.packagename.sip.SipManager.getInstance()::isRegistered));
        // Clears the intents started so far, so getNextStartedActivity below returns the chooser's
        // call and not something launch queued.
        Shadows.shadowOf(app).clearNextStartedActivities();

        NativeCallmodeActivity chooser = open("+48221234567");
        // The first line of the screen's visible text is the number as it was passed in.
        assertEquals("+48221234567", StandIns.visibleText(chooser).split("\n")[0]);
        ListView list = chooser.getListView();
        assertEquals(chooser.getString(R.string.native_callmode_dialog_native), list.getItemAtPosition(0));
        assertEquals(chooser.getString(R.string.app_name), list.getItemAtPosition(1));
        // performItemClick takes a view, a position and an id; no row view is passed, and position
        // 0 is the native entry.
        list.performItemClick(null, 0, 0);
        Intent call = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // getSchemeSpecificPart drops the URI scheme, leaving the number exactly as given, plus
        // sign included.
        assertEquals("+48221234567", call.getData().getSchemeSpecificPart());
        assertTrue(chooser.isFinishing());

        // the app entry hands the number, with its host, to the call action, which takes messages only (action 2)
        NativeCallmodeActivity second = open("+48221234567");
        second.getListView().performItemClick(null, 1, 1);
        // The app entry starts no activity here; only the toast reports the refusal.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals("Action is not supported:1", ShadowToast.getTextOfLatestToast());

        // With no number the chooser finishes during setup, so isFinishing is already true when it
        // returns.
        assertTrue(open(null).isFinishing());
    }
}
