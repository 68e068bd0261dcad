/*
 * Stores four messages for one chat: a picture attachment backed by a real image file, a PDF
 * document, a text with a web address and a plain text. It then opens the gallery for that chat
 * from an intent. page finds each tab among the gallery's fragments; its list is awaited because
 * it loads asynchronously, and an item is clicked to check the started intent. The picture then
 * opens in the image viewer, which must size the image to the picture's shape and finish on a
 * touch. A last viewer is given a device contact's id. The class installs ChatMediaTest's
 * FileImageView shadow for every test.
 */
package unique.packagename.features.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import com.jalvatra.messages.Message;
import com.northeastvoip.ocy.R;
import java.io.File;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.ImageViewer;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.ChatMediaTest;
import unique.packagename.messages.item.ImageMessageItem;
import unique.packagename.util.StorageUtils;

/**
 * The media gallery of a contact (as contact info opens it) lists the chat's
 * pictures, documents and links; each opens: a picture full screen in the image viewer, a document
 * and a link in their viewers. The viewer closes on a touch and also shows a contact's photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatMediaTest.FileImageView.class)
public class GalleryAndViewerTest {

    /**
     * All messages share the number 48600999888 and "jan", the same name the gallery intent asks
     * for, so all four land in one chat.
     */
    private static Message save(String body, int attachmentType, String path) {
        return VippieApplication.getMessageDirectory().saveMessage(new Message(0, 0, "48600999888", "jan", body,
                new Date(), 0, path, attachmentType, "", body, false, false, false, ""), false);
    }

    /**
     * Returns the first fragment of the given type, so every tab must already exist after setup;
     * otherwise the AssertionError names the missing one.
     */
    private static <T> T page(GalleryActivity gallery, Class<T> type) {
        for (Object f : gallery.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void galleryTabsOpenTheirItems() throws Exception {
        StandIns.registeredUser("48501234567");
        Application app = RuntimeEnvironment.getApplication();
        // The file name matches the RID 100200 in the picture message's body.
        File picture = new File(StorageUtils.getStoragePath("attachments/"), "100200.jpg");
        picture.getParentFile().mkdirs();
        // The image is 30 by 60, a 1:2 shape that the viewer check relies on. ImageIO writes PNG
        // data even though the name ends in .jpg.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        File pdf = new File(app.getCacheDir(), "report.pdf");
        // The eight bytes written match the size 8 declared in the document message's JSON.
        new java.io.FileOutputStream(pdf).write("%PDF-1.4".getBytes());
        save("~[ATT RID:'100200' type:'0' ext:'.jpg' or:'0']", 0, picture.getPath());
        save("~[ATT RID:'100201' type:'6' ext:'.pdf' or:'0']{\"filename\":\"report.pdf\",\"size\":8,\"mime\":\"application/pdf\"}", 6, pdf.getPath());
        // Only this text holds an address, so the links tab must list exactly one entry.
        save("see http://www.example.org/menu for lunch", -1, "");
        save("no link here", -1, "");

        Intent open = new Intent(app, GalleryActivity.class);
        // The gallery reads which chat to show from the FetchValues stored in the intent.
        Policy.FetchValues.putInIntent(open, new Policy.FetchValues("jan", 0));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();

        // documents: the PDF, opened in a PDF viewer
        ListView documents = page(gallery, DocumentsFragment.class).getListView();
        // until returns false on timeout, so assertTrue fails when the list never fills.
        assertTrue(StandIns.until(() -> documents.getAdapter() != null && documents.getAdapter().getCount() == 1));
        View row = documents.getAdapter().getView(0, null, documents);
        assertEquals("report.pdf", ((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
        documents.performItemClick(row, 0, 0);
        Intent viewPdf = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", viewPdf.getType());
        // The viewer intent points at the PDF's own path and carries the MIME type from the
        // message JSON.
        assertEquals(pdf.getPath(), viewPdf.getData().getPath());

        // links: only the message with an address, opened in the browser
        ListView links = page(gallery, LinksFragment.class).getListView();
        assertTrue(StandIns.until(() -> links.getAdapter() != null && links.getAdapter().getCount() == 1));
        links.performItemClick(links.getAdapter().getView(0, null, links), 0, 0);
        assertEquals("http://www.example.org/menu", Shadows.shadowOf(app).getNextStartedActivity().getDataString());

        // media: the picture (beside the document), opened full screen
        RecyclerView media = page(gallery, MediaFragment.class).getView().findViewById(R.id.gallery_recycler);
        // The media tab must hold two items, because the document is listed there too.
        assertTrue(StandIns.until(() -> media.getAdapter() != null && media.getAdapter().getItemCount() == 2));
        // RecyclerView creates child views only during layout, so it is measured and laid out at
        // 480x800 before its children are read.
        media.measure(0, 0);
        media.layout(0, 0, 480, 800);
        for (int i = 0; i < media.getChildCount(); i++) {
            // Only the child whose holder's item is an ImageMessageItem is clicked, so the
            // document tile is skipped.
            if (((GalleryViewHolder) media.getChildViewHolder(media.getChildAt(i))).item instanceof ImageMessageItem) media.getChildAt(i).performClick();
        }
        // The gallery activity starts the viewer, so the intent is read from the gallery's own
        // shadow rather than the application's.
        Intent full = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), full.getComponent().getClassName());
        // The started intent is used to build the viewer, because no activity is launched from it
        // otherwise.
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, full).setup().get();
        assertFalse(viewer.isFinishing());
        android.widget.ImageView image = viewer.findViewById(R.id.image);
        // Height must be twice the width; a width of 480 would give a height of 960.
        assertEquals("the picture's 1:2 shape at the screen's width", image.getLayoutParams().width * 2, image.getLayoutParams().height);

        // a touch closes it
        viewer.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(viewer.isFinishing());

        // a contact's id shows the contact's picture instead of a file
        long contact = StandIns.deviceContact("Jan Kowalski", "+48600999888");
        // The contact id is the only extra, with no file path, and the viewer must still stay
        // open.
        ImageViewer avatar = Robolectric.buildActivity(ImageViewer.class, new Intent(app, ImageViewer.class)
                .putExtra("extra_contact_id", contact)).setup().get();
        assertFalse(avatar.isFinishing());
    }
}
