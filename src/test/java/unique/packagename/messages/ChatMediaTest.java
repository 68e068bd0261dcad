/*
 * Drives one conversation screen end to end under Robolectric: a registered user with SIP up opens
 * a chat with a peer account, attaches a picture through the capture screen, sends a location
 * picked on the map, then opens a location received from the peer. conversation() must run first,
 * because it sets the peer field that the location checks read later. sendAndViewLocations reuses
 * that chat and fragment from the end of the capture test. Sent messages are read back from
 * PJSIPWrapper.sentMessages, and Places.known supplies every geocoder answer the map screen gets.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.geolocation.LocationMarker;
import unique.packagename.features.geolocation.MapActivity;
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
import unique.packagename.messages.item.BaseMessageItem;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * From a conversation: multi-attachment capture (crop, rotate, remove,
 * send), the crop screen after a gallery pick, sending a picked location and opening a received one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChatMediaTest.FileImageView.class, ChatMediaTest.Places.class})
public class ChatMediaTest {
    /** The device's geocoder over a few known places: names found by a part of their first line, positions by a place within 0.005 degrees. */
    @Implements(android.location.Geocoder.class)
    public static class Places {
        /**
         * Static, so every Geocoder in the run sees the same list; the shown code only appends, so
         * adding a place twice makes it match twice.
         */
        static final List<Address> known = new ArrayList<>();

        static void add(String line0, String line1, double latitude, double longitude) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, line0);
            a.setAddressLine(1, line1);
            a.setAddressLine(2, "Poland");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            known.add(a);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : known) {
                // The size check stops adding once max matches are kept, so the first max places
                // in insertion order win.
                if (a.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)) && found.size() < max) found.add(a);
            }
            return found;
        }

        /**
         * A match is a box of 0.005 degrees on each axis, not a distance; (50.0617, 19.9373) finds
         * the square only, because the castle's latitude is 0.0077 away.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : known) {
                if (Math.abs(a.getLatitude() - latitude) < 0.005 && Math.abs(a.getLongitude() - longitude) < 0.005 && found.size() < max) found.add(a);
            }
            return found;
        }
    }

    /**
     * Robolectric's ImageDecoder makes no decoder on SDK 35 (legacy graphics): an ImageView shows a
     * file uri through BitmapFactory, as the device's decoder would.
     */
    @Implements(ImageView.class)
    public static class FileImageView extends org.robolectric.shadows.ShadowView {
        @RealObject
        private ImageView real;

        /**
         * Every ImageView in these tests goes through this: the uri's path is decoded as a file,
         * and a null uri clears the image.
         */
        @Implementation
        protected void setImageURI(Uri uri) {
            real.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    // Set by conversation() and read by sendAndViewLocations to address the injected message and
    // check the send target.
    private WebApiServer.Account peer;

    /** A registered user with SIP up, in the conversation with another app user. */
    private MessagesFragmentActivity conversation(boolean attachment) throws Exception {
        // Order matters: the server comes first, then the user and the peer account, then launch
        // and the SIP service, and the wait below fails the test unless SIP registers.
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
        // Runs work posted during setup, such as showing the popup, before the activity is handed
        // back.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return chat;
    }

    // Returns the first conversation fragment found and fails with an AssertionError when there is
    // none.
    static BaseMessagesFragment fragment(MessagesFragmentActivity chat) {
        for (Object f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseMessagesFragment) return (BaseMessagesFragment) f;
        }
        throw new AssertionError("no conversation fragment");
    }

    // Writes a blank w by h PNG into the cache dir with desktop ImageIO, replacing any file of the
    // same name.
    static File picture(String name, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    // Returns index 2 of the newest sentMessages entry, the body, or an empty string before
    // anything is sent, so polling contains checks simply stay false until a send arrives.
    private static String lastSent() {
        synchronized (PJSIPWrapper.class) {
            return PJSIPWrapper.sentMessages.isEmpty() ? "" : PJSIPWrapper.sentMessages.get(PJSIPWrapper.sentMessages.size() - 1)[2];
        }
    }

    @Test
    public void captureCropsRotatesRemovesAndSendsTheAttachments() throws Exception {
        // Opens the chat with the attachment flag on, so the popup is up at once.
        MessagesFragmentActivity chat = conversation(true);
        BaseMessagesFragment messages = fragment(chat);
        assertTrue("the attachment extra opens the popup", messages.attachmentPopup.isShowing());
        messages.attachmentPopup.getContentView().findViewById(R.id.messages_attachment_record_video).performClick();
        ShadowActivity.IntentForResult toCapture = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImageCaptureFragmentActivity.class.getName(), toCapture.intent.getComponent().getClassName());

        // The capture screen is built from the intent the chat started, and on setup it asks at
        // once for content to pick.
        ImageCaptureFragmentActivity capture = Robolectric.buildActivity(ImageCaptureFragmentActivity.class, toCapture.intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(capture);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked picture is 40 by 20, so the rotate and crop checks below have known sizes.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("wide.png", 40, 20))));
        CropImageFragment page = (CropImageFragment) capture.getSupportFragmentManager().getFragments().get(0);
        // Waits because the crop view gets its bitmap only after loading, not within the result
        // call.
        assertTrue(StandIns.until(() -> page.getView() != null
                && ((com.isseiaoki.simplecropview.CropImageView) page.getView().findViewById(R.id.image)).getImageBitmap() != null));

        // rotate turns the copy upright, crop (on, then applied) cuts it square
        String copy = page.getArguments().<Uri>getParcelable("uri").getPath();
        // Rotate rewrites the working copy: 40 by 20 becomes 20 by 40.
        capture.findViewById(R.id.rotate).performClick();
        Bitmap rotated = BitmapFactory.decodeFile(copy);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // The first click turns crop mode on and the second applies it, cutting 20 by 40 to a 20
        // by 20 square on the shorter side.
        capture.findViewById(R.id.crop).performClick();
        capture.findViewById(R.id.crop).performClick();
        Bitmap cropped = BitmapFactory.decodeFile(copy);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());

        // a second one (a video) is added from the strip's add cell, then removed again
        capture.onAddClicked();
        // The strip's add cell starts another pick, read here like the first one.
        pick = shadow.getNextStartedActivityForResult().intent;
        File clip = new File(capture.getCacheDir(), "clip.mp4");
        new FileOutputStream(clip).write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(clip), "video/mp4"));
        capture.findViewById(R.id.remove).performClick();
        ((android.widget.EditText) capture.findViewById(R.id.caption)).setText("Our garden");
        // Send finishes the screen and returns the attachments in the "multi_uris" extra, with the
        // caption carried as displayBody.
        capture.findViewById(R.id.send).performClick();
        assertTrue(capture.isFinishing());
        Intent result = shadow.getResultIntent();
        ArrayList<ImageCaptureFragmentActivity.Attachment> picked = result.getParcelableArrayListExtra("multi_uris");
        assertEquals(1, picked.size());
        assertEquals(0, picked.get(0).type);
        assertEquals("Our garden", picked.get(0).displayBody);

        // back in the conversation the picture is uploaded and goes out tagged with its id
        Shadows.shadowOf(chat).receiveResult(toCapture.intent, Activity.RESULT_OK, result);
        // Polls until a sent body carries the attachment tag whose id starts with 1, which comes
        // after the upload.
        assertTrue(StandIns.until(() -> lastSent().contains("~[ATT RID:'1")));
        assertTrue(lastSent(), lastSent().contains("type:'0'"));

        // a capture for videos whose first pick is cancelled closes with nothing
        ImageCaptureFragmentActivity videos = Robolectric.buildActivity(ImageCaptureFragmentActivity.class,
                ImageCaptureFragmentActivity.withAttachmentType(new Intent(), 1)).setup().get();
        pick = Shadows.shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        // Cancelling that first pick closes the screen with nothing to return.
        Shadows.shadowOf(videos).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(videos.isFinishing());

        // Continues in the same chat, so registration and peer stay as set above.
        sendAndViewLocations(chat, messages);
    }

    // The one-element array lets the async callback hand the map out of the lambda; idling runs
    // the callback, and null comes back if it never ran.
    private static GoogleMap mapOf(MapActivity screen) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** A location picked on the map (search, reverse geocode, title) goes out; a received one opens on the map. */
    private void sendAndViewLocations(MessagesFragmentActivity chat, BaseMessagesFragment messages) throws Exception {
        // Both places must be known before the map searches or reverse-geocodes.
        Places.add("Wawel Royal Castle", "Krakow", 50.054, 19.935);
        Places.add("Main Market Square", "Krakow", 50.0617, 19.9373);
        // Reopens the popup, since the earlier pick closed it.
        messages.showAttachmentPopup(chat, messages.attachmentButton);
        messages.attachmentPopup.getContentView().findViewById(R.id.messages_attachment_send_locations).performClick();
        ShadowActivity.IntentForResult toMap = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), toMap.intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MapActivity> mapController =
                Robolectric.buildActivity(MapActivity.class, toMap.intent).setup();
        // The controller is kept so the screen can be paused and resumed later.
        MapActivity map = mapController.get();
        GoogleMap google = mapOf(map);
        View go = map.findViewById(R.id.map_goButton);
        // Go stays disabled until a marker exists.
        assertFalse("nothing picked yet", go.isEnabled());

        // an unknown place is not found; a known one is offered and, picked, gets the marker with its address
        AutoCompleteTextView search = map.findViewById(R.id.map_activity_autocomplete_tv);
        // No known address contains "Atlantis", so the screen shows its no-location toast.
        search.setText("Atlantis");
        assertTrue(StandIns.until(() -> map.getString(R.string.map_search_msg_no_location_found)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        search.setText("wawel");
        assertTrue(StandIns.until(() -> search.getAdapter().getCount() == 1));
        assertEquals("Wawel Royal Castle, Krakow, Poland", search.getAdapter().getItem(0));
        // Choosing item 0 puts the single marker at the castle's position.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(1, google.markers.size());
        Marker marker = google.markers.get(0);
        assertEquals(50.054, marker.getPosition().latitude, 1e-9);
        // The snippet comes from reverse-geocoding 50.054, 19.935, which matches the castle,
        // prefixed by the map_nearby text.
        assertTrue(StandIns.until(() -> (map.getString(R.string.map_nearby) + " Wawel Royal Castle, Krakow, Poland").equals(marker.getSnippet())));
        assertTrue(go.isEnabled());

        // the marker tapped and deleted in the title editor leaves the map
        google.markerClickListener.onMarkerClick(marker);
        // Deleting in the title editor removes the marker, and with no marker Go turns off again.
        map.findViewById(R.id.map_edittitle_delete).performClick();
        assertTrue(google.markers.isEmpty());
        assertFalse("no empty location can be sent", go.isEnabled());

        // the screen goes off and on again: the map listens as before
        mapController.pause().resume();
        // After pause and resume, the map must be back among the receiver's listeners.
        assertTrue("the map listens for fixes again",
                VippieApplication.getFeatureManager().getGeolocationReceiver().listeners.contains(map));

        // a long press elsewhere moves the pick there; its title is edited
        google.mapLongClickListener.onMapLongClick(new LatLng(50.0617, 19.9373));
        // A long press replaces the pick, so there is still one marker, now at the square.
        Marker square = google.markers.get(0);
        assertEquals(1, google.markers.size());
        assertTrue(StandIns.until(() -> String.valueOf(square.getSnippet()).contains("Main Market Square")));
        google.markerClickListener.onMarkerClick(square);
        EditText title = map.findViewById(R.id.map_edittitle_edit);
        title.setText("Meet here");
        // The marker title follows the editor text as it changes, without any confirm step.
        assertEquals("Meet here", square.getTitle());
        go.performClick();
        assertTrue(map.isFinishing());
        // Pausing the finished screen must remove it from the listeners.
        mapController.pause();
        assertFalse("the map stops listening for fixes when it leaves",
                VippieApplication.getFeatureManager().getGeolocationReceiver().listeners.contains(map));

        // The map's result is handed to the chat under the original request.
        Shadows.shadowOf(chat).receiveResult(toMap.intent, Activity.RESULT_OK, Shadows.shadowOf(map).getResultIntent());
        assertTrue(StandIns.until(() -> lastSent().contains("~[LOC J:'")));
        // Cuts the body at the location tag so that decodeMessage gets only the encoded part.
        String sent = lastSent().substring(lastSent().indexOf("~[LOC J:'"));
        // Entry index 0 is the destination, which must be the peer's login.
        String to = PJSIPWrapper.sentMessages.get(PJSIPWrapper.sentMessages.size() - 1)[0];
        assertTrue("sent to the peer's login at its server: " + to, to.startsWith("sip:" + peer.login + "@sip.example;"));
        // decodeMessage gives the markers at index 0 and the zoom at index 1.
        List<LocationMarker> markers = (List<LocationMarker>) GeolocationReceiver.decodeMessage(sent)[0];
        assertEquals(1, markers.size());
        assertEquals(50.0617, markers.get(0).latitude, 1e-9);
        assertEquals(google.getCameraPosition().zoom, (Float) GeolocationReceiver.decodeMessage(sent)[1], 1e-6);

        // a location received from the peer shows the static map of its place; tapped, it opens the map with its marker once
        List<LocationMarker> theirs = new ArrayList<>();
        theirs.add(new LocationMarker(19.935, 50.054, "Castle"));
        String body = GeolocationReceiver.encodeMessage(GeolocationReceiver.toJsonArray(theirs, 12f));
        // Injected as an incoming message from the peer, with an ID tag before the encoded body.
        PJSIPWrapper.injectMessage("\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>", "text/plain", "~[ID:loc001]" + body, "l1");
        ListView list = messages.getListView();
        assertTrue(StandIns.until(() -> position(messages, body) >= 0));
        int row = position(messages, body);
        // The row is built straight from the adapter so its thumbnail view can be checked.
        View rowView = messages.messagesAdapter.getView(row, null, list);
        String thumbnail = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .getLoadingUriForView((ImageView) rowView.findViewById(R.id.messages_list_row_attachment_img));
        // The thumbnail asks the web API's static map for the place, latitude then longitude to
        // six decimals.
        assertTrue(thumbnail, thumbnail.startsWith(System.getProperty("webapi.base") + "/maps/api/staticmap?center=50.054000,19.935000"));
        assertTrue("the static map stand-in draws it", StandIns.until(() -> com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(thumbnail))));
        // A tap starts the map as a plain activity, not for a result.
        messages.onListItemClick(list, rowView, row, 0);
        Intent view = Shadows.shadowOf(chat).getNextStartedActivity();
        MapActivity received = Robolectric.buildActivity(MapActivity.class, view).setup().get();
        GoogleMap theirMap = mapOf(received);
        assertEquals(1, theirMap.markers.size());
        assertEquals("Castle", theirMap.markers.get(0).getTitle());
        assertEquals(12f, theirMap.getCameraPosition().zoom, 1e-6);
        // A received location is only viewed, so Go is hidden.
        assertEquals(View.GONE, received.findViewById(R.id.map_goButton).getVisibility());
    }

    // Linear scan that returns the first row whose body contains the text, or -1 when none does.
    private static int position(BaseMessagesFragment messages, String body) {
        for (int i = 0; i < messages.messagesAdapter.getCount(); i++) {
            if (((BaseMessageItem) messages.messagesAdapter.getItem(i)).message.body.contains(body)) return i;
        }
        return -1;
    }
}
