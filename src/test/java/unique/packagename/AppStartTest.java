/*
 * OldInstall writes a version 12 database named "data" before the application itself starts, so
 * opening it through AppDatabase must upgrade an existing schema. launch follows the launcher's
 * path: it builds SplashActivity, idles the main looper 3 s for its delayed start of Main, builds
 * Main from that intent and then builds whichever activity Main started. The single test checks
 * the upgraded database, launches as a new and then a registered user, and finally sends a share
 * intent through Main to the contact picker and checks the intent that opens the chat.
 */
package unique.packagename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.PickModesTest;
import unique.packagename.dialer.SplashActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.registration.WelcomeActivity;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Launch: the splash routes a new user to the welcome screen and a registered one to the tabs; Main hands a share on to the tabs.
 * The app is an update over an install whose database is still at schema 12.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.OldInstall.class)
public class AppStartTest {

    /** The app, started over the "data" file an install at schema 12 left: no login column, no group chat tables. */
    public static final class OldInstall extends VippieApplication {
        @Override
        public void onCreate() {
            // Runs before super.onCreate so the file already exists, at version 12, whenever the
            // app first opens its database.
            SQLiteDatabase old = openOrCreateDatabase("data", MODE_PRIVATE, null);
            old.execSQL("CREATE TABLE contacts (key text not null, sip_number text, sip_login text);");
            old.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, display_name text not null, date text);");
            old.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, att_type text, delivery_conf_id text);");
            old.execSQL("CREATE TABLE xmpp_messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, att_type text);");
            old.execSQL("CREATE TABLE vippie_numbers (id integer primary key autoincrement, phone_number text not null, vippie_number text not null, vippie_mark integer, vippie_id integer, vippie_os text);");
            old.execSQL("CREATE TABLE vippie_avatars (id integer primary key autoincrement, vippie_login text not null, avatar_last_change text not null, avatar_thumbnail_fialename text, avatar_filename text, downloaded text);");
            // One stored message lets the test see old rows survive the upgrade and receive the
            // new login column.
            old.execSQL("INSERT INTO messages (address, body) VALUES ('48501234567', 'See you at 8')");
            // The version goes into the file's user_version field, so the app sees an install at
            // schema 12.
            old.setVersion(12);
            // Closed so no handle is held here when the app opens the file itself.
            old.close();
            super.onCreate();
        }
    }

    /** Splash, then after 3 s Main, then the screen Main routes to; started like the launcher does. */
    public static Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the looper clock 3 s so the splash's delayed start of Main runs; with a shorter
        // wait toMain would be null.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent toMain = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Main.class, toMain).setup().get();
        // Main picks the next screen during setup, so its started intent is read right after it is
        // built.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // The class comes from the intent, so the same helper returns the welcome screen or the
        // tabs.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                activityClass(next.getComponent().getClassName()), next).setup();
        // Runs work the new screen posted during setup before it is returned.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** One method: Robolectric keeps app statics between the tests of a class, as a single process would. */
    @Test
    public void launchRoutesByRegistration() throws Exception {
        // These checks run against the database the OldInstall start left to be upgraded.
        SQLiteDatabase db = AppDatabase.getDatabase();
        assertNotNull("the schema 12 database opens", db);
        // The old message survives and the new login column exists, holding '' for rows written
        // before it.
        assertEquals("See you at 8", DatabaseUtils.stringForQuery(db, "SELECT body FROM messages WHERE login = ''", null));
        // count(admin) over an empty table is 0; the query only proves that the group_chat_members
        // table and its admin column now exist, since a missing one would make it throw.
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(admin) FROM group_chat_members", null));
        StandIns.start();
        assertEquals(WelcomeActivity.class, launch().getClass());
        // Registering in the same process changes where the next launch goes, from the welcome
        // screen to the tabs.
        StandIns.registeredUser("48501234567");
        assertEquals(TabsFragmentActivity.class, launch().getClass());

        // A picture shared from another app's share sheet reaches Main; the tabs open the picker and the chosen contact's chat gets the share.
        WebApiServer.Account bob = StandIns.start().addAccount("15550100");
        StandIns.deviceContact("Bob Smith", "+15550100");
        StandIns.sipService();
        StandIns.awaitAppUser(bob);
        // Built like another app's share: ACTION_SEND with an image type and an EXTRA_STREAM uri,
        // aimed at Main, in a new task.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), Main.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("file:///sdcard/DCIM/beach.jpg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity tabs = StandIns.next(Robolectric.buildActivity(Main.class, share).setup().get());
        Intent pick = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertNotNull("the share picker opens", pick);
        // The PickModesTest helpers open the picker from the intent and tap the row showing the
        // contact's name.
        ContactPicker picker = PickModesTest.open(pick);
        PickModesTest.tap(picker, "Bob Smith");
        Intent chat = Shadows.shadowOf(picker.getActivity()).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry the share unchanged, action, type and stream uri, plus the
        // login of the picked account.
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("image/jpeg", chat.getType());
        assertEquals("file:///sdcard/DCIM/beach.jpg", String.valueOf(chat.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(bob.login, chat.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
    }
}
