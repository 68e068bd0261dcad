package unique.packagename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.PickModesTest;
import unique.packagename.dialer.SplashActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.registration.WelcomeActivity;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.tabs.TabsFragmentActivity;

/** J1 launch: the splash routes a new user to the welcome screen and a registered one to the tabs; Main hands a share on to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Splash, then after 3 s Main, then the screen Main routes to; started like the launcher does. */
    public static Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent toMain = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Main.class, toMain).setup().get();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                activityClass(next.getComponent().getClassName()), next).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** One method: Robolectric keeps app statics between the tests of a class, as a single process would. */
    @Test
    public void launchRoutesByRegistration() throws Exception {
        StandIns.start();
        assertEquals(WelcomeActivity.class, launch().getClass());
        StandIns.registeredUser("48501234567");
        assertEquals(TabsFragmentActivity.class, launch().getClass());

        // A picture shared from another app's share sheet reaches Main; the tabs open the picker and the chosen contact's chat gets the share.
        WebApiServer.Account bob = StandIns.start().addAccount("15550100");
        StandIns.deviceContact("Bob Smith", "+15550100");
        StandIns.sipService();
        StandIns.awaitAppUser(bob);
        Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), Main.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("file:///sdcard/DCIM/beach.jpg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity tabs = StandIns.next(Robolectric.buildActivity(Main.class, share).setup().get());
        Intent pick = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertNotNull("the share picker opens", pick);
        ContactPicker picker = PickModesTest.open(pick);
        PickModesTest.tap(picker, "Bob Smith");
        Intent chat = Shadows.shadowOf(picker.getActivity()).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("image/jpeg", chat.getType());
        assertEquals("file:///sdcard/DCIM/beach.jpg", String.valueOf(chat.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(bob.login, chat.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
    }
}
