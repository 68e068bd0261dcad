/*
 * Checks how an open one-to-one chat handles five kinds of received attachment, using helpers from
 * ChatAttachmentsTest and files uploaded to the test web API server. Each injected message text
 * starts with an ID tag and an ATT tag naming the uploaded resource id, type and extension. The
 * app fetches each file into the attachments storage folder, and the test waits on those files and
 * on row views. Row indexes follow injection order, and the later full-image and vCard save steps
 * reuse the photo uploaded at the start. A final message from a second account whose chat is not
 * open checks storage and the notification.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static unique.packagename.messages.ChatAttachmentsTest.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.stub.webapi.WebApiServer;

/** Attachments received from the peer shown in the open conversation, fetched, played, opened, saved. */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest {

    /** Image (thumbnail, full view), audio (plays), video (player), document (download, open), vCard (photo thumbnail; saved with its photo). */
    @Test
    public void receiveAttachments() throws Exception {
        // The peer is the account whose chat is opened below.
        WebApiServer.Account peer = start();
        WebApiServer server = StandIns.start();
        MessagesFragmentActivity chat = open(peer);
        String me = VippieApplication.getSettings().getUsername();
        // A real 40x30 JPEG, so the thumbnail check can compare its width of 40.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Each upload, from the peer to me, returns the resource id that the ATT tags refer to.
        String image = server.upload(peer.login, "image/jpeg", me, jpeg.toByteArray());
        String audio = server.upload(peer.login, "audio/3gpp", me, "voice".getBytes());
        String video = server.upload(peer.login, "video/mp4", me, "clip".getBytes());
        String doc = server.upload(peer.login, "application/pdf", me, "%PDF-1.4 doc".getBytes());
        String photo = server.upload(peer.login, "image/jpeg", me, jpeg.toByteArray());
        // Five messages in this order become rows 0 to 4: image, audio, video, document, vCard.
        inject(peer, "~[ID:img001]~[ATT RID:'" + image + "' type:'0' ext:'.jpg' or:'0']");
        inject(peer, "~[ID:aud001]~[ATT RID:'" + audio + "' type:'2' ext:'.3gp' or:'0']");
        inject(peer, "~[ID:vid001]~[ATT RID:'" + video + "' type:'1' ext:'.mp4' or:'0']");
        // The JSON after the tag gives the filename, mime type and size shown in the row.
        inject(peer, "~[ID:doc001]~[ATT RID:'" + doc + "' type:'6' ext:'.pdf' or:'0']"
                + "{\"filename\":\"minutes.pdf\",\"mime\":\"application/pdf\",\"size\":12}");
        // The vCard body follows a tag with RID '0', and its X-PHOTO line refers to the uploaded
        // photo id.
        inject(peer, "~[ID:vcf001]~[ATT RID:'0' type:'5' ext:'.vcf' or:'0']BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Anna Nowak\r\nTEL:+48501111222\r\nX-PHOTO:TYPE=ATT_ID;" + photo + "\r\nEND:VCARD\r\n");
        android.widget.ListView list = chat.findViewById(android.R.id.list);
        // Polls until the list has one row per message.
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 5));
        row(list, 0);
        assertTrue(StandIns.visibleText(chat).contains("minutes.pdf") && StandIns.visibleText(chat).contains("Anna Nowak"));

        // Fetched files are saved in this folder as the resource id plus extension, and vCard
        // photo thumbnails as thumb_ plus the id plus .jpg.
        File attachments = new File(unique.packagename.util.StorageUtils.getStoragePath("attachments/"));
        assertTrue("image fetched", waitFor(() -> new File(attachments, image + ".jpg").exists()));
        assertTrue("thumbnail loaded", waitFor(() -> {
            android.graphics.drawable.Drawable shown = ((android.widget.ImageView) row(list, 0).findViewById(R.id.messages_list_row_attachment_img)).getDrawable();
            // Width 40 shows that the decoded image is displayed.
            return shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth() == 40;
        }));
        assertEquals("no spinner over it", View.GONE, row(list, 0).findViewById(R.id.messages_list_row_attachment_spinner).getVisibility());
        // Clicking the image row opens ImageViewer.
        click(list, 0);
        assertEquals(unique.packagename.features.attachment.ImageViewer.class.getName(),
                Shadows.shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        assertTrue("audio fetched", waitFor(() -> new File(attachments, audio + ".3gp").exists()));
        // The play button shows once the audio file is present.
        assertTrue("ready to play", waitFor(() -> row(list, 1).findViewById(R.id.messages_list_row_audio_start).getVisibility() == View.VISIBLE));
        click(list, 2);
        Intent player = Shadows.shadowOf(chat).getNextStartedActivity();
        // Video opens CustomRecorderPlayer through the PLAY_VIDEO action, and building that
        // activity from the intent checks that it starts.
        assertEquals("customRecorderPlayer.PLAY_VIDEO", player.getAction());
        Robolectric.buildActivity(unique.packagename.features.recorder.CustomRecorderPlayer.class, player).setup();

        click(list, 3);
        Intent[] opened = new Intent[1];
        // Each poll drains one started intent and keeps the latest ACTION_VIEW one, so the
        // download and progress steps may pass first.
        assertTrue("document downloaded (progress shown) and opened", waitFor(() -> {
            Intent next = Shadows.shadowOf(chat).getNextStartedActivity();
            opened[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : opened[0];
            return opened[0] != null;
        }));
        Intent view = opened[0];
        assertEquals("application/pdf", view.getType());
        // The opened file holds exactly the uploaded bytes.
        assertEquals("%PDF-1.4 doc", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath())));

        // The vCard row shows its photo's thumbnail; the save fetches the full photo.
        assertTrue("vCard photo thumbnail", waitFor(() -> new File(attachments, "thumb_" + photo + ".jpg").exists()));
        // The same photo then sent as an image is still fetched at full size.
        inject(peer, "~[ID:img002]~[ATT RID:'" + photo + "' type:'0' ext:'.jpg' or:'0']");
        // The same photo id sent as an image adds a sixth row.
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 6));
        row(list, 5);
        // An existing thumbnail of the photo does not stop the full-size fetch.
        assertTrue("full image after its thumbnail", waitFor(() -> new File(attachments, photo + ".jpg").exists()));
        // The right action on the vCard row saves the contact, and the first item in the account
        // chooser is picked.
        row(list, 4).findViewById(R.id.action_right).performClick();
        android.app.AlertDialog accounts = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Shadows.shadowOf(accounts).clickOnItem(0);
        // data1 holds the number for phone rows; exactly one row with the number must exist after
        // the save.
        assertTrue("vCard saved to the phone book", waitFor(() -> rows(chat, "data1 = ?", "+48501111222") == 1));
        assertEquals("with its photo", 1, rows(chat, "mimetype = ?", android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE));
        android.database.Cursor onLabel = chat.getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI, null,
                "account_type = ?", new String[] {chat.getString(R.string.account_phone)}, null);
        // No raw contact may exist under the app's own account type string.
        assertEquals("on the phone alone, under no made-up account", 0, onLabel.getCount());
        onLabel.close();

        // A vCard with its number before its name, from someone whose chat is not open: stored and notified.
        WebApiServer.Account ewa = server.addAccount("48502223344");
        // A second account whose card puts TEL before FN.
        inject(ewa, "~[ID:vcf002]~[ATT RID:'0' type:'5' ext:'.vcf' or:'0']BEGIN:VCARD\r\nVERSION:3.0\r\nTEL:+48501111222\r\nFN:Anna Nowak\r\nEND:VCARD\r\n");
        // Stored under the sender's login even though that chat is not open.
        assertEquals(1, VippieApplication.getMessageDirectory().getMessages(0, ewa.login).size());
        android.app.NotificationManager notifications = (android.app.NotificationManager) chat.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The message notification is expected under id 2, and its intent opens the sender's chat
        // by login.
        assertTrue("message notification", waitFor(() -> Shadows.shadowOf(notifications).getNotification(2) != null));
        assertEquals(ewa.login, Shadows.shadowOf(Shadows.shadowOf(notifications).getNotification(2).contentIntent)
                .getSavedIntent().getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
    }

    /**
     * Counts Data rows matching one selection and its argument, closing the cursor before
     * returning.
     */
    private static int rows(Activity chat, String selection, String arg) {
        android.database.Cursor c = chat.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, null, selection, new String[] {arg}, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
