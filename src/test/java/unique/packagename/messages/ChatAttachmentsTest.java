/*
 * Sends each kind of attachment from one conversation and holds the helpers ChatActionsTest
 * imports. start brings up the app, a registered user and a peer, and records in sentBefore how
 * many SIP messages are already out. assertTag then waits for one more and moves sentBefore
 * forward, so each sending step ends with assertTag. Two content providers, MediaRows and
 * Documents, answer queries from static fields the test sets first. Rows are reached through row,
 * which lays the list out, and shared, which fires a row's share action and returns the intent the
 * chooser received.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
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

/** Attachments sent (uploaded with the progress on the row, then tagged); helpers for the other attachment tests. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentsTest {

    /** Photo (camera, crop), video, voice note (held past 30 s), document, shared image: uploaded, then tagged. */
    @Test
    public void sendAttachments() throws Exception {
        WebApiServer.Account peer = start();
        MessagesFragmentActivity chat = open(peer);
        popup(chat).findViewById(R.id.messages_attachment_photo).performClick();
        Intent capture = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera intent names its output file in EXTRA_OUTPUT; a small JPEG is written there
        // before the OK result, so the crop step has an image to read.
        writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent crop = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(com.android.camera.CropImageActivityNew.class.getName(), crop.getComponent().getClassName());
        // Building the crop activity runs it on that image before its OK result, which carries no
        // data, is returned to the chat.
        Robolectric.buildActivity(com.android.camera.CropImageActivityNew.class, crop).setup();
        Shadows.shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The tag must name type 0 and .jpg, and assertTag also requires a six-digit RID beginning
        // with 1.
        assertTag("type:'0' ext:'.jpg'");

        // The camera app hands back the video as a media store row.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        write(video, "video bytes");
        // MediaRows answers every query with this path in its _data column, so the returned
        // content URI resolves to this file.
        MediaRows.path = video.getPath();
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media.test",
                Robolectric.setupContentProvider(MediaRows.class, "media.test"));
        popup(chat).findViewById(R.id.messages_attachment_record_video).performClick();
        Intent record = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        // The URI's authority, media.test, is the one MediaRows was registered under just above.
        Shadows.shadowOf(chat).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/video/1")));
        assertTag("type:'1' ext:'.mp4'");

        // Hold to record: the recorder stops itself at 30 s, the release sends the clip.
        MessagesFragment fragment = fragment(chat);
        View rec = chat.findViewById(R.id.btn_message_rec_voice);
        // With storage removed, pressing record only shows the insert-SD-card toast; the release
        // then sends nothing and leaves the two earlier rows.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        rec.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("no card, no recording", chat.getString(R.string.insert_sd_card), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        rec.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.ListView list = chat.findViewById(android.R.id.list);
        assertEquals(chat.getString(R.string.insert_sd_card), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", sentBefore, PJSIPWrapper.sentMessages.size());
        assertEquals("the photo and the video only", 2, list.getCount());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        rec.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 16 << 20 is 16,777,216 bytes, that is 16 MiB, written as a sparse length rather than
        // content.
        new java.io.RandomAccessFile(fragment.recordingPath, "rw").setLength(16 << 20); // more than the network buffers hold
        View recording = chat.findViewById(R.id.msg_compose_progress_container);
        assertEquals(View.VISIBLE, recording.getVisibility());
        java.lang.reflect.Field started = fragment.voiceRecorder.getClass().getDeclaredField("startTime");
        started.setAccessible(true);
        // startTime is set back by 30,500 ms, half a second past the 30 s limit, so advancing the
        // looper one second lets the recorder stop itself.
        started.setLong(fragment.voiceRecorder, System.currentTimeMillis() - 30500); // the recorder's wall clock
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("stopped at 30 s", View.GONE, recording.getVisibility());
        // The upload stalls on a slow network: the row shows its progress, which rises once the network moves on.
        WebApiServer server = StandIns.start();
        // uploadGate holds the server's upload until countDown, so the row is caught mid-upload
        // with its progress bar showing.
        server.uploadGate = new java.util.concurrent.CountDownLatch(1);
        rec.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // The release sends the clip that stopped itself, which adds a third row at position 2.
        assertTrue(StandIns.until(() -> list.getCount() == 3));
        com.github.lzyzsd.circleprogress.DonutProgress progress = row(list, 2).findViewById(R.id.message_attachment_progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        int stalled = progress.getProgress();
        server.uploadGate.countDown();
        assertTag("type:'2' ext:'.3gp'");
        // Progress read after the gate opens must exceed the stalled value; the message shows both
        // numbers if it does not.
        assertTrue(stalled + " then " + progress.getProgress(), progress.getProgress() > stalled);
        // Still three rows: the automatic stop and the release together send one clip, not two.
        assertEquals("one clip", 3, list.getCount());

        File doc = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "report.pdf");
        write(doc, "%PDF-1.4 report");
        popup(chat).findViewById(R.id.messages_attachment_share_document).performClick();
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A file URI with its MIME type, as a file picker hands it back.
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(doc), "application/pdf"));
        assertTag("type:'6' ext:'.pdf'");
        // The file's name must travel in the message body as well as the tag.
        assertTrue(lastSent(), lastSent().contains("report.pdf"));
        // A row's share hands the app chooser its own file, by its type.
        assertEquals("video/*", shared(chat, list, 1).getType());
        assertEquals("audio/*", shared(chat, list, 2).getType());
        assertEquals("%PDF-1.4 report", streamText(shared(chat, list, 3)));
        // A document from a documents provider (no file path) is shared by its own content.
        Documents.file = new File(doc.getParent(), "plan.docx");
        write(Documents.file, "plan text");
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("docs.test", Robolectric.setupContentProvider(Documents.class, "docs.test"));
        popup(chat).findViewById(R.id.messages_attachment_share_document).performClick();
        pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // The document URI's authority, docs.test, is the one Documents was registered under just
        // above.
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.test/document/7")));
        assertTag("type:'6' ext:'.docx'");
        assertEquals("plan text", streamText(shared(chat, list, 4)));

        // Another app shares an image: the tabs open the share picker, whose contact (stored with spaces) gets it at its login.
        WebApiServer.Account ola = StandIns.start().addAccount("48607778899");
        StandIns.deviceContact("Ola", "+48 607 778 899");
        // onAccountChanged makes the contacts sync run now, and waitFor gives it time to map the
        // number.
        VippieApplication.getSipManager().getContactsSync().onAccountChanged(); // the address book's change notice
        // The contact was stored with spaces, yet getVippieNumber is asked for the digits only and
        // must answer with the new account's login.
        assertTrue(waitFor(() -> ola.login.equals(VippieApplication.getSipManager().getContactsSync().getVippieNumber("48607778899"))));
        File shared = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shared.jpg");
        writeJpeg(shared);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // A SEND intent with an image stream, as another app's share delivers it, starts the tabs,
        // which then start the contact picker.
        unique.packagename.tabs.TabsFragmentActivity tabs = Robolectric.buildActivity(unique.packagename.tabs.TabsFragmentActivity.class, share).setup().get();
        unique.packagename.contacts.ContactPicker picker = unique.packagename.contacts.PickModesTest.open(Shadows.shadowOf(tabs).getNextStartedActivity());
        unique.packagename.contacts.PickModesTest.tap(picker, "Ola");
        // The picker's next started intent opens the conversation with the picked contact, and
        // building it sends the shared image.
        Robolectric.buildActivity(MessagesFragmentActivity.class, Shadows.shadowOf(picker.getActivity()).getNextStartedActivity()).setup();
        assertTag("type:'0' ext:'.jpg'");
        // That other conversation now holds exactly one message, the image, and the main chat's
        // rows are unchanged.
        assertEquals(1, VippieApplication.getMessageDirectory().getMessages(0, ola.login).size());

        // A picked document that is gone is refused; an upload the server refuses leaves the row unsent.
        popup(chat).findViewById(R.id.messages_attachment_share_document).performClick();
        pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // gone.pdf was never written, so the pick ends with the share_document_failed toast, and
        // no send_error row appears.
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(new File(doc.getParent(), "gone.pdf")), "application/pdf"));
        assertEquals(chat.getString(R.string.share_document_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue("all sent so far", !StandIns.visibleText(chat).contains(chat.getString(R.string.send_error)));
        // The server's password for this user changes while the app keeps the old one, so the
        // server refuses the next upload, the row shows send_error and no SIP message goes out.
        StandIns.start().account(VippieApplication.getSettings().getUsername()).password = "changed elsewhere";
        popup(chat).findViewById(R.id.messages_attachment_share_document).performClick();
        pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(doc), "application/pdf"));
        assertTrue(waitFor(() -> StandIns.visibleText(chat).contains(chat.getString(R.string.send_error))));
        assertEquals("nothing went out", sentBefore, PJSIPWrapper.sentMessages.size());

        // A received video (played by streaming, never saved) is fetched to be shared.
        StandIns.start().account(VippieApplication.getSettings().getUsername()).password = VippieApplication.getSettings().getPassword();
        // The password is restored first; server.upload stores the clip for the peer and returns
        // the RID placed in the injected ATT tag.
        inject(peer, "~[ID:vid002]~[ATT RID:'" + server.upload(peer.login, "video/mp4", VippieApplication.getSettings().getUsername(), "clip".getBytes()) + "' type:'1' ext:'.mp4' or:'0']");
        // Rows 0 to 4 are the five sent attachments, row 5 is the refused upload and row 6 is this
        // received video.
        assertTrue(StandIns.until(() -> list.getCount() == 7));
        assertEquals("clip", streamText(shared(chat, list, 6)));
        // A received document the server no longer has: its share says it failed and opens no chooser.
        inject(peer, "~[ID:doc003]~[ATT RID:'199999' type:'6' ext:'.pdf' or:'0']{\"filename\":\"old.pdf\"}");
        assertTrue(StandIns.until(() -> list.getCount() == 8));
        // Toasts and started intents are cleared first, so the wait below sees only what this
        // share produces.
        org.robolectric.shadows.ShadowToast.reset();
        Shadows.shadowOf(chat).clearNextStartedActivities();
        share(list, 7);
        // Either a toast or a started intent ends the wait; the checks then require the failure
        // toast and no chooser.
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null || Shadows.shadowOf(chat).peekNextStartedActivity() != null));
        assertEquals(null, Shadows.shadowOf(chat).peekNextStartedActivity());
        assertEquals(chat.getString(R.string.share_document_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The row alone selected, the action mode's share item tapped: the intent the app chooser gets. */
    static Intent shared(Activity chat, android.widget.ListView list, int position) throws Exception {
        // share selects only this row and runs the share item; waitFor then allows time for a
        // remote file to be fetched before the chooser starts.
        share(list, position);
        assertTrue(waitFor(() -> Shadows.shadowOf(chat).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(Shadows.shadowOf(chat).peekNextStartedActivity().getAction())));
        Intent chooser = Shadows.shadowOf(chat).getNextStartedActivity();
        // The chooser wraps the SEND intent under EXTRA_INTENT, and that inner intent carries the
        // type and the stream.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        return shared;
    }

    /**
     * Checking one row leaves the selection's action mode in the private field mChoiceActionMode,
     * reached by reflection; performIdentifierAction returns false when the menu has no item with
     * that id, which fails the assert.
     */
    static void share(android.widget.ListView list, int position) throws Exception {
        list.clearChoices();
        list.setItemChecked(position, true);
        java.lang.reflect.Field mode = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        assertTrue(((android.view.ActionMode) mode.get(list)).getMenu().performIdentifierAction(32, 0));
    }

    static String streamText(Intent shared) throws Exception {
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the whole shared stream through the content resolver and decodes it as UTF-8,
        // which works for file and content URIs alike.
        return new String(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream).readAllBytes(), "UTF-8");
    }

    /** A MESSAGE from the peer arrives and is stored. */
    static void inject(WebApiServer.Account peer, String body) throws Exception {
        // The peer's stored count is taken first so the wait below can tell when the new message
        // is stored.
        int stored = VippieApplication.getMessageDirectory().getMessages(0, peer.login).size();
        // The sender is the peer's number as display name plus its SIP URI; the message id is
        // body.substring(5, 11), the six characters after "~[ID:", e.g. "abc123" from
        // "~[ID:abc123]Hi there", so every body must start with such a tag.
        PJSIPWrapper.injectMessage("\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>", "text/plain", body, body.substring(5, 11));
        StandIns.until(() -> VippieApplication.getMessageDirectory().getMessages(0, peer.login).size() > stored);
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Calls StandIns.until up to three times while the condition stays false, then returns its
        // latest value, so a slow step gets three waits before the caller's assert fails.
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
            StandIns.until(condition);
        }
        return condition.getAsBoolean();
    }

    static View row(android.widget.ListView list, int position) {
        // The list is laid out 480 wide and 4000 high so that all rows these tests use exist as
        // children; the child index is the position minus the first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void click(android.widget.ListView list, int position) {
        // The position also serves as the item id passed with the click.
        list.performItemClick(row(list, position), position, position);
    }

    /** The device's media store: one row whose _data is the file the camera app wrote. */
    public static class MediaRows extends android.content.ContentProvider {
        /**
         * Set by the test before the video result is returned; every query answers with it.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One _data column and one row, whatever URI, projection or selection is asked for.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A documents provider: the name and size of its one document (no file path), and its content. */
    public static class Documents extends android.content.ContentProvider {
        /**
         * The file behind the one document; both query and openFile read it, so it must be set and
         * written before the pick.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE};
            // With a null projection the cursor has the display name and size columns and one row;
            // with a given projection it has those columns and no rows.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection != null ? projection : columns);
            if (projection == null) {
                cursor.addRow(new Object[] {file.getName(), file.length()});
            }
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Number of SIP messages already sent at the last checkpoint; start sets it, assertTag
     * advances it, and the nothing-sent checks compare against it.
     */
    private static int sentBefore;

    /** Waits for the next SIP MESSAGE and checks it carries the attachment tag with the server's RID. */
    static void assertTag(String typeAndExt) throws Exception {
        // Waits up to four times for one more sent message than sentBefore; the baseline then
        // moves to the current count before the tag is matched, so even a failed match moves it.
        for (int i = 0; i < 4 && PJSIPWrapper.sentMessages.size() <= sentBefore; i++) {
            StandIns.until(() -> PJSIPWrapper.sentMessages.size() > sentBefore);
        }
        sentBefore = PJSIPWrapper.sentMessages.size();
        // The body must start with an ID tag of six word characters, then an ATT tag whose RID is
        // six digits beginning with 1, then typeAndExt quoted literally so its quotes and dot need
        // no escaping.
        assertTrue(lastSent(), lastSent().matches("~\\[ID:\\w{6}\\]~\\[ATT RID:'1\\d{5}' " + java.util.regex.Pattern.quote(typeAndExt) + ".*"));
    }

    static MessagesFragment fragment(android.support.v4.app.FragmentActivity chat) {
        // Returns the first MessagesFragment among the activity's support fragments, or null when
        // there is none.
        for (android.support.v4.app.Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessagesFragment) {
                return (MessagesFragment) f;
            }
        }
        return null;
    }

    static void write(File file, String text) throws Exception {
        // Parent directories are created first, since the external files directory may not exist
        // yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static WebApiServer.Account start() throws Exception {
        WebApiServer server = StandIns.start();
        // The device's media framework: every clip plays for 3 s.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        StandIns.registeredUser("48501234567");
        WebApiServer.Account peer = server.addAccount("48509876543");
        StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));
        // The baseline is taken after registration, so messages sent during start-up do not count
        // as attachments.
        sentBefore = PJSIPWrapper.sentMessages.size();
        return peer;
    }

    static MessagesFragmentActivity open(WebApiServer.Account peer) {
        return Robolectric.buildActivity(MessagesFragmentActivity.class, intent(peer)).setup().get();
    }

    /** The conversation with the peer, as a contact row or a thread row opens it. */
    static Intent intent(WebApiServer.Account peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesFragmentActivity.class);
        // The peer's number, its login and messages type 0 go in through BaseMessagesFragment's
        // own helpers, the same extras a contact row or thread row sets.
        BaseMessagesFragment.putAddressExtra(intent, peer.number);
        BaseMessagesFragment.putLoginExtra(intent, peer.login);
        BaseMessagesFragment.putMessagesType(intent, 0);
        return intent;
    }

    static View popup(Activity chat) {
        chat.findViewById(R.id.btn_messages_attachment).performClick();
        // The attachment button shows a PopupWindow; the latest one is taken from the
        // application's shadow, and its content view is returned for the caller to click.
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        return window.getContentView();
    }

    static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 64 by 48 bitmap filled with one colour and compressed at quality 90 is enough for the
        // camera, crop and share steps.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static String lastSent() {
        // Reads sentMessages while holding the lock on PJSIPWrapper.class; each entry is a String
        // array whose element 2 is returned as the body, and an empty list gives an empty result.
        synchronized (PJSIPWrapper.class) {
            List<String[]> sent = PJSIPWrapper.sentMessages;
            return sent.isEmpty() ? "" : sent.get(sent.size() - 1)[2];
        }
    }
}
