/*
 * Launcher entry point that picks the next screen and then finishes itself. onCreate initializes
 * the application, generates the device ids and prepares storage. It then starts WelcomeActivity
 * when the user is not registered, or IntroActivity when the user is registered but has not seen
 * the intro. Otherwise it starts TabsFragmentActivity with the incoming intent routed and its
 * extras copied. writeMarker writes a small private file before the welcome flow starts.
 */
package unique.packagename;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvatra.log.Log2;
import unique.packagename.settings.SettingsProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unique.packagename.registration.DeviceId;
import unique.packagename.registration.WelcomeActivity;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.CallInterceptor;
import unique.packagename.util.IntentHelper;
import unique.packagename.util.StorageUtils;

public class Main extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VippieApplication.initialize();
        new StringBuilder("New device Id sip instance like: ").append(DeviceId.generateDeviceUuid());
        Log2.debug();
        new StringBuilder("New device Id for reg: ").append(DeviceId.getDeviceId2(this));
        Log2.debug();

        StorageUtils.prepareStorage(this);

        SettingsProvider settings = VippieApplication.getSettings();

        // Parse preferences
        Boolean.parseBoolean(VippieApplication.getSettings().getPreferenceStore()
                .get("feedback_request_shown").value);

        // Unless registered, the welcome flow is shown instead of the tabs, and the incoming
        // intent is not forwarded.
        if (!settings.isRegistered()) {
            // Writes the marker file before WelcomeActivity starts; a failed write is swallowed
            // and does not stop the launch.
            writeMarker(Main.this);
            VippieApplication.getFeatureManager();
            Intent launchIntent = new Intent(Main.this, WelcomeActivity.class);
            startActivity(launchIntent);
        }
        else {
            // The intro is shown once, until it is skipped or finished (was_intro).
            if (!settings.isIntroShown()) {
                // finish and return end onCreate here, so the tabs are not started as well.
                startActivity(new Intent(this, unique.packagename.registration.intro.IntroActivity.class));
                finish();
                return;
            }

            Intent launchIntent = new Intent(this, TabsFragmentActivity.class);
            Intent source = getIntent();
            // The target intent is filled from the source in two steps: routing by
            // CallInterceptor, then a copy of the source extras.
            CallInterceptor.routeIntent(source, launchIntent);
            IntentHelper.copyExtras(source, launchIntent);
            if (IntentHelper.needsNewTask(source)) {
                Log2.debug();
                // The new-task flag is added only when IntentHelper.needsNewTask says so for the
                // source intent.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(launchIntent);
        }
        // Reached in both the welcome and tabs cases, so Main never stays on screen.
        finish();
    }

    /**
     * Returns true once the file is written or openFileOutput returns null. Returns false when
     * opening, writing or any runtime error throws. MODE_PRIVATE creates or overwrites the file in
     * app-private storage.
     */
    private static Boolean writeMarker(Context context) {
        try {
            FileOutputStream fos = context.openFileOutput("vconlist", Context.MODE_PRIVATE);
            if (fos != null) {
                fos.write("error".getBytes());
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
