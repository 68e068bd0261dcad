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
    private static WebApiServer server;

    private StandIns() {
    }

    /** Starts the web API stand-in (once), points the app at it, registers the device providers. */
    public static WebApiServer start() throws Exception {
        // Robolectric keeps the app's statics from the previous test of the class: drop the
        // singletons bound to the previous Application, as a new process would start without them.
        VippieApplication.reloadSettings();
        java.lang.reflect.Field locator = unique.packagename.features.ServiceLocator.class.getDeclaredField("instance");
        locator.setAccessible(true);
        locator.set(null, null);
        if (server == null) {
            server = WebApiServer.start();
        }
        System.setProperty("webapi.base", server.baseUrl());
        VippieApplication.getStartupHelper().refresh();
        ShadowContentResolver.registerProviderInternal(DeviceContactsProvider.CALL_LOG,
                Robolectric.setupContentProvider(DeviceContactsProvider.class, DeviceContactsProvider.CONTACTS));
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
        return server;
    }

    /** A user who signed up by number before: an account on the server and its credentials in the settings. */
    public static WebApiServer.Account registeredUser(String number) throws Exception {
        WebApiServer.Account account = start().addAccount(number);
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

    /** The text of every visible TextView of the activity's window, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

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
