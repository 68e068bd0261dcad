package unique.packagename;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.providers.telephony.SmsProvider;
import device.contacts.DeviceContactsProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import unique.packagename.settings.SettingsStore;
import unique.packagename.stub.webapi.WebApiServer;

/** The one shared test helper: starts the stand-ins the app talks to and seeds a user. */
public final class StandIns {
    /**
     * Created on the first start and kept across tests, so data a test puts on it, such as its SIP
     * server list, survives later start calls.
     */
    private static WebApiServer server;

    private StandIns() {
    }

    /** Starts the web API stand-in (once), points the app at it, registers the device providers. */
    public static WebApiServer start() throws Exception {
        // Robolectric keeps the app's statics from the previous test of the class: drop the
        // singletons bound to the previous Application, as a new process would start without them.
        VippieApplication.reloadSettings();
        // Clears the service locator's private static instance by reflection, so the next lookup
        // builds a new one against the current Application.
        java.lang.reflect.Field locator = unique.packagename.features.ServiceLocator.class.getDeclaredField("instance");
        locator.setAccessible(true);
        locator.set(null, null);
        // Only the first call starts the server; later calls reuse it and its address.
        if (server == null) {
            server = WebApiServer.start();
        }
        System.setProperty("webapi.base", server.baseUrl());
        VippieApplication.getStartupHelper().refresh();
        ShadowContentResolver.registerProviderInternal(DeviceContactsProvider.CALL_LOG,
                Robolectric.setupContentProvider(DeviceContactsProvider.class, DeviceContactsProvider.CONTACTS));
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, unbinding does not report the service as disconnected (SipManager shuts
        // down on a disconnect, and its shutdown unbinds).
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Granted up front, so the app's permission checks pass without any prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
        return server;
    }

    /** A user who signed up by number before: an account on the server and its credentials in the settings. */
    public static WebApiServer.Account registeredUser(String number) throws Exception {
        // Calls start itself, so a test can begin with this method alone; the returned account
        // supplies the login and password written below.
        WebApiServer.Account account = start().addAccount(number);
        // These keys mark sign-up and the intro as done, so the app starts past them; saveToFile
        // persists them before the app is told the account was saved.
        SettingsStore store = VippieApplication.getSettings().getPreferenceStore();
        store.setBoolean("settings_key_registered", true);
        store.setBoolean("was_intro", true);
        store.setString("settings_key_user_name", account.login);
        store.setString("settings_key_password", account.password);
        store.setString("settings_key_registration_username", number);
        store.saveToFile();
        VippieApplication.onAccountSaved(null);
        return account;
    }

    /** Follows the app's start (splash, Main) to the first screen, for tests of other packages. */
    public static Activity launch() {
        return AppStartTest.launch();
    }

    /** Starts the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Takes the newest started intent off the shadow's queue; if nothing was started, next is
        // null and the following line throws.
        android.content.Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // The component's class name selects the activity class, which Robolectric builds with the
        // same intent and runs through setup.
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Robolectric's startService/bindService create no service: once the app has asked for SipService
     * (waits up to 10 s for its startService), creates it and lets bindService hand out its binder.
     * A test destroys it (as the system would) once it stopped itself.
     */
    public static org.robolectric.android.controller.ServiceController<unique.packagename.service.SipService> sipService()
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits on the looper's clock for the app's startService; getNextStartedService below then
        // takes that intent off the queue to build the service.
        until(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
        org.robolectric.android.controller.ServiceController<unique.packagename.service.SipService> controller =
                Robolectric.buildService(unique.packagename.service.SipService.class,
                        Shadows.shadowOf(app).getNextStartedService());
        // The binder comes from the built service before create runs; registering it here makes
        // the app's bindService connect to this instance.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, unique.packagename.service.SipService.class),
                controller.get().onBind(null));
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
        // create runs onCreate and hands the controller to the test, which destroys the service
        // when it has stopped itself.
        return controller.create();
    }

    /** Runs the main looper until the condition holds (background work such as web calls), at most 10 s. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit: each pass runs what is due on the main looper without moving its
        // clock, checks, then sleeps 20 ms so other threads can progress, about 500 passes in the
        // 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper, its clock 50 ms further each step, until the condition holds (work on the
     * app's other threads included), at most 10 s of that clock.
     */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 steps of 50 ms make the 10 s of looper time, while the 10 ms sleeps add about 2 s of
        // real time for other threads. It returns the outcome instead of throwing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** A contact in the device's phone book as the user's contacts app saves it (raw contact, name, phones); returns its id. */
    public static long deviceContact(String name, String... phones) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact is inserted first; its id ties the name and phone rows together.
        long raw = android.content.ContentUris.parseId(resolver.insert(
                android.provider.ContactsContract.RawContacts.CONTENT_URI, new android.content.ContentValues()));
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("raw_contact_id", raw);
        row.put("mimetype", android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put("data1", name);
        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, row);
        // The same row is reused: raw_contact_id stays, mimetype and data1 are overwritten per
        // phone, and data2 is added. With no phones only the name row is written; with two phones,
        // three data rows.
        for (String phone : phones) {
            row.put("mimetype", android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put("data1", phone);
            row.put("data2", android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, row);
        }
        // The provider assigns the aggregate contact id; reading it back from the raw contact
        // gives the id tests pass to contactPhoto.
        android.database.Cursor c = resolver.query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"contact_id"}, "_id = ?", new String[] {String.valueOf(raw)}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Waits until the number sync has marked the user's phone book number as the user's login. */
    public static void awaitAppUser(WebApiServer.Account user) throws InterruptedException {
        // login is on the left of equals, so a number the sync has not mapped yet (null) keeps the
        // wait going, up to await's 10 s.
        await(() -> user.login.equals(VippieApplication.getSipManager().getContactsSync().getVippieNumber(user.number)));
    }

    /** A width x height JPEG photo on the phone book contact, as the contacts app stores it. */
    public static void contactPhoto(long contact, int width, int height) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The photo goes on the first raw contact of the contact; the cursor is closed as soon as
        // its id is copied.
        android.database.Cursor raw = resolver.query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"_id"}, "contact_id = ?", new String[] {String.valueOf(contact)}, null);
        raw.moveToFirst();
        android.content.ContentValues photo = new android.content.ContentValues();
        photo.put("raw_contact_id", raw.getLong(0));
        raw.close();
        photo.put("mimetype", android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A blank bitmap of the given size, compressed as JPEG at quality 90; its bytes go into
        // data15, where the contacts app stores photos.
        android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        photo.put("data15", jpeg.toByteArray());
        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, photo);
    }

    /** The text of every visible TextView of the activity's window, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first, parent before children, so lines follow the view tree order. A view that is not
     * VISIBLE (INVISIBLE or GONE) is skipped with its whole subtree, even where its children are
     * visible; TextViews with empty text add no line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
