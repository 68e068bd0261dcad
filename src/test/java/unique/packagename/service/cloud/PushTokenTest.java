/*
 * Calls onTokenRefresh on the Firebase token service directly and watches both the server
 * account's push token and the stored push id. The first run has a wrong stored password, so the
 * refused call must leave both empty; the second restores the password and must send and store the
 * token Firebase reports.
 */
package unique.packagename.service.cloud;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsStore;
import unique.packagename.stub.webapi.WebApiServer;

/** A refreshed Firebase token goes to /pn.ashx and is stored; a refused one is not. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void tokenRefreshRegistersAndStores() throws Exception {
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        String token = FirebaseInstanceId.getInstance().getToken();
        SettingsStore store = VippieApplication.getSettings().getPreferenceStore();
        CloudMessagingInstanceIDService service = Robolectric.buildService(CloudMessagingInstanceIDService.class).create().get();

        // A wrong stored password makes the server refuse the token registration.
        store.setString("settings_key_password", "wrong");
        service.onTokenRefresh();
        // A refusal changes nothing, so there is no condition to wait on; a fixed pause gives the
        // background call time to end before both are checked still empty.
        Thread.sleep(1000);
        assertEquals("", store.get("settings_key_push_reg_id").value);
        assertEquals("", account.pushToken);

        store.setString("settings_key_password", account.password);
        service.onTokenRefresh();
        // Server and store are awaited separately because each is updated at its own moment.
        StandIns.await(() -> token.equals(account.pushToken));
        StandIns.await(() -> token.equals(store.get("settings_key_push_reg_id").value));
    }
}
