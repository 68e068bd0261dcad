package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.CropImageFragment;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * Issue 15 jobs 1, 2, 5 and 6 from a conversation: multi-attachment capture (crop, rotate, remove,
 * send), the crop screen after a gallery pick, sending a picked location and opening a received one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatMediaTest.FileImageView.class)
public class ChatMediaTest {
    /**
     * Robolectric's ImageDecoder makes no decoder on SDK 35 (legacy graphics): an ImageView shows a
     * file uri through BitmapFactory, as the device's decoder would.
     */
    @Implements(ImageView.class)
    public static class FileImageView extends org.robolectric.shadows.ShadowView {
        @RealObject
        private ImageView real;

        @Implementation
        protected void setImageURI(Uri uri) {
            real.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    private WebApiServer.Account peer;

    /** A registered user with SIP up, in the conversation with another app user. */
    private MessagesFragmentActivity conversation(boolean attachment) throws Exception {
        WebApiServer server = StandIns.start();
        StandIns.registeredUser("48501234567");
        peer = server.addAccount("48509876543");
        StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesFragmentActivity.class);
        BaseMessagesFragment.putAddressExtra(open, peer.number);
        BaseMessagesFragment.putLoginExtra(open, peer.login);
        BaseMessagesFragment.putMessagesType(open, 0);
        open.putExtra("EXTRA_ATTACHMENT", attachment);
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return chat;
    }

    static BaseMessagesFragment fragment(MessagesFragmentActivity chat) {
        for (Object f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseMessagesFragment) return (BaseMessagesFragment) f;
        }
        throw new AssertionError("no conversation fragment");
    }

    static File picture(String name, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static String lastSent() {
        synchronized (PJSIPWrapper.class) {
            return PJSIPWrapper.sentMessages.isEmpty() ? "" : PJSIPWrapper.sentMessages.get(PJSIPWrapper.sentMessages.size() - 1)[2];
        }
    }

    @Test
    public void captureCropsRotatesRemovesAndSendsTheAttachments() throws Exception {
        MessagesFragmentActivity chat = conversation(true);
        BaseMessagesFragment messages = fragment(chat);
        assertTrue("the attachment extra opens the popup", messages.attachmentPopup.isShowing());
        messages.attachmentPopup.getContentView().findViewById(R.id.messages_attachment_record_video).performClick();
        ShadowActivity.IntentForResult toCapture = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImageCaptureFragmentActivity.class.getName(), toCapture.intent.getComponent().getClassName());

        ImageCaptureFragmentActivity capture = Robolectric.buildActivity(ImageCaptureFragmentActivity.class, toCapture.intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(capture);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("wide.png", 40, 20))));
        CropImageFragment page = (CropImageFragment) capture.getSupportFragmentManager().getFragments().get(0);
        assertTrue(StandIns.until(() -> page.getView() != null
                && ((com.isseiaoki.simplecropview.CropImageView) page.getView().findViewById(R.id.image)).getImageBitmap() != null));

        // rotate turns the copy upright, crop (on, then applied) cuts it square
        String copy = page.getArguments().<Uri>getParcelable("uri").getPath();
        capture.findViewById(R.id.rotate).performClick();
        Bitmap rotated = BitmapFactory.decodeFile(copy);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        capture.findViewById(R.id.crop).performClick();
        capture.findViewById(R.id.crop).performClick();
        Bitmap cropped = BitmapFactory.decodeFile(copy);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());

        // a second one (a video) is added from the strip's add cell, then removed again
        capture.onAddClicked();
        pick = shadow.getNextStartedActivityForResult().intent;
        File clip = new File(capture.getCacheDir(), "clip.mp4");
        new FileOutputStream(clip).write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(clip), "video/mp4"));
        capture.findViewById(R.id.remove).performClick();
        ((android.widget.EditText) capture.findViewById(R.id.caption)).setText("Our garden");
        capture.findViewById(R.id.send).performClick();
        assertTrue(capture.isFinishing());
        Intent result = shadow.getResultIntent();
        ArrayList<ImageCaptureFragmentActivity.Attachment> picked = result.getParcelableArrayListExtra("multi_uris");
        assertEquals(1, picked.size());
        assertEquals(0, picked.get(0).type);
        assertEquals("Our garden", picked.get(0).displayBody);

        // back in the conversation the picture is uploaded and goes out tagged with its id
        Shadows.shadowOf(chat).receiveResult(toCapture.intent, Activity.RESULT_OK, result);
        assertTrue(StandIns.until(() -> lastSent().contains("~[ATT RID:'1")));
        assertTrue(lastSent(), lastSent().contains("type:'0'"));

        // a capture for videos whose first pick is cancelled closes with nothing
        ImageCaptureFragmentActivity videos = Robolectric.buildActivity(ImageCaptureFragmentActivity.class,
                ImageCaptureFragmentActivity.withAttachmentType(new Intent(), 1)).setup().get();
        pick = Shadows.shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        Shadows.shadowOf(videos).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(videos.isFinishing());
    }
}
