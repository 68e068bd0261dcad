/*
 * Drives the display-name chooser as a user would: an account with a username, a first name and
 * one DID is set up on the test server, My profile is opened, and the chooser is started from the
 * intent that the profile's DID row fires. The test waits for three radio options in a fixed order
 * (own number, then ID, then the DID), checks the DID, and reads the result the chooser sets when
 * it finishes. That result is then handed to the profile activity, which must still hold the
 * profile it loaded earlier.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import com.northeastvoip.ocy.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * The DID / display-name chooser from My profile: own number, ID (/profile.ashx) and DIDs (/did.ashx)
 * offered; the choice comes back to the caller, which keeps its loaded profile.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayNameChooserTest {

    @Test
    public void chooseNumber() throws Exception {
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        account.username = "anna.n";
        account.profile.put("fn", "Anna");
        account.dids.add(new JSONObject().put("co", "United States").put("pn", "12125550100").put("ts", "2026-01-01T00:00:00").put("ds", "a"));
        MyProfileActivity profile = ProfileScreens.open(MoreDrawer.launch()).get();
        Intent toChooser = MoreDrawer.click(profile, R.id.dids_details_section);
        UserDidNumberActivity chooser = MoreDrawer.start(toChooser, UserDidNumberActivity.class).get();
        // The options fill in asynchronously, so the list is polled until all three exist; the
        // indices 0 to 2 below depend on that order.
        MoreDrawer.await(() -> chooser.didOptions != null && chooser.didOptions.size() == 3);
        assertTrue(chooser.didOptions.get(0).getText().toString().endsWith("48501234567"));
        assertEquals("anna.n", chooser.didOptions.get(1).getText().toString().trim());
        RadioButton did = chooser.didOptions.get(2);
        did.setChecked(true);
        chooser.finish();
        Intent choice = Shadows.shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());
        // The chosen text comes back as the result intent's action, not as an extra.
        assertEquals(did.getText().toString().trim(), choice.getAction());

        Shadows.shadowOf(profile).receiveResult(toChooser, Activity.RESULT_OK, choice);
        assertNotNull("the chooser's result keeps the loaded profile", profile.userProfile);
        assertEquals("Anna", profile.userProfile.firstName);
    }
}
