/*
 * Runs the avatar menu in My profile end to end. Item 0 starts the camera for a result; the test
 * writes a 640x480 PNG to the camera's output URI and returns RESULT_OK, after which the profile
 * starts the cropper. The crop activity, built from that intent, finishes with RESULT_OK on its
 * own, and that result is returned too. The test then awaits the upload, the cached file and the
 * shown drawable. Item 2 of the same menu deletes the avatar, and the saved profile setting must
 * end with the server's change time.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import com.android.camera.CropImageActivityNew;
import com.northeastvoip.ocy.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/** Avatar in My profile: camera picture → crop → upload to the avatar host → shown; delete removes file and server copy and keeps the server's change time. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void takeCropUploadDelete() throws Exception {
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        MyProfileActivity profile = ProfileScreens.open(MoreDrawer.launch()).get();
        profile.avatarImage.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(menu).clickOnItem(0);
        Intent camera = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The profile chooses where the camera writes; the test writes the picture to that path
        // itself.
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(picture.getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult is given the same intent the profile started, so Robolectric delivers the
        // result under that request's code.
        Shadows.shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());

        Intent crop = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivityNew.class.getName(), crop.getComponent().getClassName());
        // The cropper is asked for an output width of 400; the default of 0 would mean the extra
        // was missing.
        assertEquals(400, crop.getIntExtra("outputX", 0));
        CropImageActivityNew cropper = Robolectric.buildActivity(CropImageActivityNew.class, crop).setup().get();
        // setup alone runs the crop to completion, leaving RESULT_OK set with no user input.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cropper).getResultCode());
        Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The cached avatar file is the login plus av.jpg under avatars/.
        File cached = new File(unique.packagename.util.StorageUtils.getStoragePath("avatars/") + account.login + "av.jpg");
        MoreDrawer.await(() -> account.avatar != null && cached.exists() && profile.avatarImage.getDrawable() != null);

        profile.avatarImage.performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The local file is gone as soon as the click returns, while removal of the server copy is
        // awaited.
        assertFalse(cached.exists());
        MoreDrawer.await(() -> account.avatar == null);
        // The server's iso time has its T replaced by a space to match the form the preference is
        // expected to hold.
        String changed = WebApiServer.iso(account.avatarTime).replace("T", " ");
        MoreDrawer.await(() -> changed.equals(unique.packagename.VippieApplication.getSettings().getPreferenceStore().get("my_profile_alc").value));
    }
}
