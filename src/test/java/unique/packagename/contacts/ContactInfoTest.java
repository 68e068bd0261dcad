/*
 * Covers the contact info screen of a contact that has an app user's number and another number.
 * The app-user number offers a free call and chat, while the other number offers an invite, a rate
 * and a paid call. The options panel counts media and starred messages, saves per-contact
 * notification and mute settings, sets the chat wallpaper and opens the personal details. Every
 * one of these settings lands in one per-contact policy, which the test reloads with
 * SqlitePolicyDao, keyed by the intent that opened the notifications screen. The contacts sync
 * must know the app user's number before the screen opens, or that row would not show its free
 * options.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import com.android.camera.CropImageActivityNew;
import java.io.FileOutputStream;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.features.wallpaper.WallpaperChooserDialog;
import unique.packagename.features.wallpaper.WallpaperGalleryActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.sip.SipManager;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * A contact row opens the contact's info (free call and chat for the app user's number, invite, rate
 * and paid call for the other), whose panel counts media and starred messages, opens the per-contact
 * notifications, mutes, sets the chat wallpaper (camera and crop, bundled, refused pick) and opens the personal details.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

    /**
     * Each row is built through getView with no recycled view, so rows that are off screen or not
     * yet laid out are found too. Spaces are removed before matching, so a formatted number still
     * contains its digit string.
     */
    static View numberRow(ListView numbers, String digits) {
        for (int i = 0; i < numbers.getAdapter().getCount(); i++) {
            View row = numbers.getAdapter().getView(i, null, numbers);
            if (((TextView) row.findViewById(R.id.contacts_info_numbers_number)).getText().toString().replace(" ", "").contains(digits)) {
                return row;
            }
        }
        throw new AssertionError(digits + " not listed");
    }

    @Test
    public void contactInfoShowsNumbersAndOpensNotificationsAndPersonalDetails() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account jan = server.addAccount("48600999888");
        jan.profile.put("fn", "Jan").put("ln", "Kowalski").put("co", "PL").put("ci", "Krakow");
        StandIns.registeredUser("48501234567");
        StandIns.deviceContact("Jan Kowalski", "+48600999888", "+48221112233");
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        StandIns.await(() -> SipManager.getInstance().isRegistered());
        // This waits until the sync maps the number to an app user's login, which the free row and
        // the chat depend on.
        StandIns.await(() -> VippieApplication.getSipManager().getContactsSync().getVippieNumber("48600999888").length() > 0);

        // A starred photo from Jan: one media item, one starred message.
        com.jalvatra.messages.Message photo = VippieApplication.getMessageDirectory().saveMessage(new com.jalvatra.messages.Message(0, 0, "48600999888", jan.login, "photo",
                new java.util.Date(), 0, "/photo.jpg", 1, "c1", "photo", false, false, false, ""), false);
        // One saved photo message that is also starred should make both the media count and the
        // starred count 1.
        VippieApplication.getMessageDirectory().setStarred(photo, true);

        ContactPicker picker = ContactsTabTest.picker(tabs);
        ShadowLooper.idleMainLooper();
        // Tapping the contact in the picker starts the info screen from the tabs activity.
        PickModesTest.tap(picker, "Jan Kowalski");
        Intent open = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), open.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(ContactInfoActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(StandIns.visibleText(info).contains("Jan Kowalski"));
        ListView numbers = info.findViewById(R.id.contact_info_numbers);
        assertEquals(View.VISIBLE, numberRow(numbers, "600999888").findViewById(R.id.vippie_free_row).getVisibility());
        View other = numberRow(numbers, "221112233");
        assertEquals(View.VISIBLE, other.findViewById(R.id.contact_info_invite_layout).getVisibility());
        // The paid call's intent stays queued on the info activity until it is read below, after
        // the count checks.
        other.findViewById(R.id.contact_int_call).performClick();
        assertEquals("1", ((TextView) info.findViewById(R.id.contact_info_options_media_links_docs_number)).getText().toString());
        assertEquals("1", ((TextView) info.findViewById(R.id.starred_count)).getText().toString());
        // The dialled user is the other number's digits behind an "int" prefix.
        assertEquals("int48221112233", ((com.jalvatra.sip.SipUri) Shadows.shadowOf(info).getNextStartedActivity().getParcelableExtra("EXTRA_CALL_URI")).user);
        // The other number's rate (Poland) shows on its row; Jan's free chat opens his chat.
        StandIns.await(() -> numberRow(numbers, "221112233").findViewById(R.id.call_rate).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) numberRow(numbers, "221112233").findViewById(R.id.call_rate)).getText().toString().endsWith("0.02"));
        numberRow(numbers, "600999888").findViewById(R.id.vippie_freesms).performClick();
        // The free chat opens the chat screen addressed to the app user's login.
        assertEquals(jan.login, Shadows.shadowOf(info).getNextStartedActivity().getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // Per-contact notifications: custom on, red light, saved as the contact's policy on leaving.
        info.findViewById(R.id.contact_info_options_custom_notifications_button).performClick();
        // This intent also serves as the key for every policy lookup below, through
        // FetchValues.fromIntent.
        Intent notifications = Shadows.shadowOf(info).getNextStartedActivity();
        CustomNotifications custom = Robolectric.buildActivity(CustomNotifications.class, notifications).setup().get();
        CheckBoxPreference useCustom = (CheckBoxPreference) custom.findPreference("use_custom_notifications");
        useCustom.setChecked(true);
        // setChecked does not fire the preference's click, so the handler is called directly to
        // turn custom notifications on.
        custom.onPreferenceClick(useCustom);
        ((ListPreference) custom.findPreference("custom_notifications_message_light")).setValue("#FF0000");
        // finish is what writes the policy, so the saved values are loaded only afterwards.
        custom.finish();
        Policy saved = new SqlitePolicyDao().loadPolicy(Policy.FetchValues.fromIntent(notifications));
        assertTrue(saved.enableCustomNotification);
        assertEquals("#FF0000", saved.messageLightColorHex);

        // Mute the contact's chats for a week.
        ((android.support.v7.widget.SwitchCompat) info.findViewById(R.id.contact_info_options_mute_switch)).setChecked(true);
        // Checking the switch opens the mute dialog, and its one-week choice is confirmed with the
        // dialog's go button.
        android.app.Dialog mute = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioGroup) mute.findViewById(R.id.mute_chat_rg)).check(R.id.mute_chat_for_1w);
        mute.findViewById(R.id.registration_dialog_go).performClick();
        Policy muted = new SqlitePolicyDao().loadPolicy(Policy.FetchValues.fromIntent(notifications));
        // One week ahead is checked as more than six days from now, which leaves room for the time
        // that passed during the test.
        assertTrue(muted.muteDate.getTime() > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);

        // Chat wallpaper: a camera shot, cropped, becomes the background of Jan's chats.
        info.findViewById(R.id.contact_info_options_background_image_button).performClick();
        ShadowLooper.idleMainLooper();
        WallpaperChooserDialog chooser = (WallpaperChooserDialog) ((AppCompatActivity) info).getSupportFragmentManager()
                .findFragmentByTag("WallpaperChooserBottomDialog");
        chooser.getDialog().findViewById(R.id.camera).performClick();
        // The camera request names its output uri. A 40×80 PNG written to that path plays the part
        // of the photo taken, since the result intent itself carries no data.
        Intent camera = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        // Only create is run, and the crop's result code, as this activity set it, is handed back
        // to the info screen.
        Activity cropped = Robolectric.buildActivity(CropImageActivityNew.class, crop).create().get();
        Shadows.shadowOf(info).receiveResult(crop, Shadows.shadowOf(cropped).getResultCode(), new Intent());
        String wallpaper = new SqlitePolicyDao().loadPolicy(Policy.FetchValues.fromIntent(notifications)).getBackgroundImage();
        // A cropped shot is stored in a wallpaper file named after the login, and the file must
        // not be empty.
        assertTrue(wallpaper, wallpaper.endsWith("wallpaper/login" + jan.login + ".jpg"));
        assertTrue(new java.io.File(Uri.parse(wallpaper).getPath()).length() > 0);

        // A bundled wallpaper from the gallery is used as it is; a picture no provider can give a path for is refused.
        info.findViewById(R.id.contact_info_options_background_image_button).performClick();
        ShadowLooper.idleMainLooper();
        chooser = (WallpaperChooserDialog) ((AppCompatActivity) info).getSupportFragmentManager().findFragmentByTag("WallpaperChooserBottomDialog");
        chooser.getDialog().findViewById(R.id.wallpaper_galery).performClick();
        Intent bundled = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        Activity gallery = Robolectric.buildActivity(WallpaperGalleryActivity.class, bundled).setup().get();
        android.support.v7.widget.RecyclerView thumbnails = gallery.findViewById(R.id.gallery_recycler);
        // A fixed layout gives the RecyclerView children, so the first thumbnail can be clicked.
        thumbnails.measure(0, 0);
        thumbnails.layout(0, 0, 480, 800);
        thumbnails.getChildAt(0).performClick();
        Shadows.shadowOf(info).receiveResult(bundled, Shadows.shadowOf(gallery).getResultCode(), Shadows.shadowOf(gallery).getResultIntent());
        wallpaper = new SqlitePolicyDao().loadPolicy(Policy.FetchValues.fromIntent(notifications)).getBackgroundImage();
        // A bundled picture is stored as its gallery path and is not copied into a login-named
        // file.
        assertTrue(wallpaper, wallpaper.endsWith("wallpaper/gallery/wallpaper_1.png"));
        info.findViewById(R.id.contact_info_options_background_image_button).performClick();
        ShadowLooper.idleMainLooper();
        chooser = (WallpaperChooserDialog) ((AppCompatActivity) info).getSupportFragmentManager().findFragmentByTag("WallpaperChooserBottomDialog");
        chooser.getDialog().findViewById(R.id.choose_galery).performClick();
        Intent picked = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        // A content uri that no provider serves gets the wrong-provider toast and leaves the
        // stored wallpaper as it was.
        Shadows.shadowOf(info).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals(info.getString(R.string.wrong_image_provider), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(wallpaper, new SqlitePolicyDao().loadPolicy(Policy.FetchValues.fromIntent(notifications)).getBackgroundImage());
        // Jan's chat, opened from the Messages tab, shows it.
        ListView list = unique.packagename.messages.ThreadsTest.openMessagesTab(tabs).getView().findViewById(android.R.id.list);
        // until returns whether the condition held in time, so a chat list that never loads fails
        // this assert.
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, Shadows.shadowOf(tabs).getNextStartedActivity()).setup().get();
        ImageView background = chat.findViewById(R.id.messages_background);
        // A created-from resource id of -1 means the background drawable did not come from a
        // resource, so it is the chosen wallpaper.
        assertEquals("the wallpaper, not the default background", -1, Shadows.shadowOf(background.getDrawable()).getCreatedFromResId());

        // Personal details of the app user, from /profile.ashx.
        info.findViewById(R.id.contact_info_options_personal_details).performClick();
        // The details screen is opened with the user's login, and its fields are filled from the
        // server's profile.
        Intent details = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(jan.login, details.getStringExtra("extra_login"));
        final Activity profile = Robolectric.buildActivity(PersonalDetails.class, details).setup().get();
        // The profile loads asynchronously, so the first name is waited for before the other
        // fields are read.
        StandIns.await(() -> "Jan".equals(((TextView) profile.findViewById(R.id.profile_first_name_val)).getText().toString()));
        assertEquals("Kowalski", ((TextView) profile.findViewById(R.id.profile_last_name_val)).getText().toString());
        assertEquals("Krakow", ((TextView) profile.findViewById(R.id.profile_city_val)).getText().toString());
    }
}
