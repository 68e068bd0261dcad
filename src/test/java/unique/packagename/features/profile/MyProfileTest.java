/*
 * Gives a test-server account a full profile, opens My profile from the drawer's avatar, and
 * checks where the loaded fields land on screen. It then edits the first name in the details
 * screen, hands that screen's result back to the profile by hand, and tears the profile down,
 * which is when the save goes out. The server copy is polled for the new name, and the city must
 * survive untouched. Finally the account's password is changed on the server so that the next load
 * fails.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/** My profile from the More drawer: /profile.ashx fills the screen (or a failed load says so); edited details are saved with /pd.ashx on leaving. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Test
    public void loadEditAndSave() throws Exception {
        StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        account.username = "anna.n";
        account.profile.put("fn", "Anna").put("ln", "Nowak").put("em", "anna@mail.example").put("co", "PL")
                .put("ci", "Krakow").put("sx", "f").put("bd", "1990-05-04");
        Activity tabs = MoreDrawer.launch();
        ActivityController<MyProfileActivity> controller = MoreDrawer.start(MoreDrawer.click(tabs, R.id.avatar_image), MyProfileActivity.class);
        MyProfileActivity profile = controller.get();
        // Loading is asynchronous; the ID row filling in is the sign that the profile answer has
        // been applied.
        MoreDrawer.await(() -> profile.vippieIdView.getText().toString().equals("anna.n"));
        assertEquals("anna@mail.example", profile.emailView.getText().toString());
        assertEquals("+48501234567", ((TextView) profile.findViewById(R.id.profile_your_number_val)).getText().toString());
        String details = ((TextView) profile.findViewById(R.id.profile_details_val)).getText().toString();
        // The details text puts the name, then city with country, then the sex on separate lines;
        // more text follows the sex, so only that a tail is present is checked, not its format.
        assertTrue(details, details.startsWith("Anna Nowak\nKrakow PL\nf ") && details.length() > "Anna Nowak\nKrakow PL\nf ".length());

        Intent toDetails = MoreDrawer.click(profile, R.id.profile_details_section);
        DetailsActivity edit = MoreDrawer.start(toDetails, DetailsActivity.class).get();
        assertEquals("Anna", ((EditText) edit.findViewById(R.id.profile_first_name_val)).getText().toString());
        ((EditText) edit.findViewById(R.id.profile_first_name_val)).setText("Anne");
        edit.finish();
        // Robolectric does not route the finished activity's result back on its own, so it is
        // delivered to the profile explicitly.
        Shadows.shadowOf(profile).receiveResult(toDetails, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
        controller.pause().stop().destroy();
        MoreDrawer.await(() -> "Anne".equals(account.profile.optString("fn")));
        // Fields that were not edited must keep their values after the save.
        assertEquals("Krakow", account.profile.optString("ci"));

        // the server no longer takes the stored credentials: the load fails and says so
        account.password = "changed";
        MyProfileActivity failed = MoreDrawer.start(MoreDrawer.click(tabs, R.id.avatar_image), MyProfileActivity.class).get();
        MoreDrawer.await(() -> "Could not load your profile".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("the ID row shows its hint", "", failed.vippieIdView.getText().toString());
    }
}
