/*
 * Runs one long scenario over shared server state. The friend, the own account and two device
 * contacts are set up before launch and SIP registration; the contact sync and the friend's avatar
 * download are then awaited. A group created by another account has its subject changed twice,
 * with changeSubject passing each notice into the app over SIP. The first change shows that a
 * missing group avatar leaves no file, and the second that a present one is written byte for byte.
 * Last, the friend's avatar is removed, registration is made to fail and recover, and
 * deleteAvatars clears the own avatar.
 */
package unique.packagename.features.avatar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.ContactsTabTest;
import unique.packagename.messages.GroupChatTest;
import unique.packagename.sip.SipManager;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.util.StorageUtils;

/**
 * When SIP registers, the phone book's numbers of
 * app users are marked, and their changed avatars are downloaded into avatars/ (a group's too) and removed ones
 * dropped; the own avatar is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarSyncTest {

    @Test
    public void registrationMarksAppUsersAndDownloadsTheirAvatars() throws Exception {
        WebApiServer server = StandIns.start();
        final WebApiServer.Account friend = server.addAccount("48600999888");
        friend.avatar = jpeg(); // a picture the row can show
        // A current change time marks the friend's avatar as new, so the sync downloads it.
        friend.avatarTime = System.currentTimeMillis();
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        // The own account gets a small byte array as its avatar, so deleteAvatars at the end has a
        // server copy to remove.
        me.avatar = new byte[] {(byte) 0xFF, (byte) 0xD8, 9};
        // Only the first contact's number matches a server account; the second stays an ordinary
        // contact for the negative check.
        StandIns.deviceContact("Friend", "+48 600 999 888");
        StandIns.deviceContact("Stranger", "+48 600 000 111");
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        StandIns.await(() -> SipManager.getInstance().isRegistered());

        StandIns.awaitAppUser(friend);
        // The contact was stored as "+48 600 999 888", yet lookups by digits only succeed, so both
        // number forms must match for these checks.
        assertEquals(friend.login, VippieApplication.getSipManager().getContactsSync().getVippieNumber("48600999888"));
        assertTrue(VippieApplication.getSipManager().getContactsSync().hasNumber("48600999888"));
        assertFalse(VippieApplication.getSipManager().getContactsSync().hasNumber("48600000111"));

        // Thumbnails are named login plus _thumbnail.jpg under avatars/. The download runs
        // asynchronously, so the file's existence is awaited before its size is read.
        final File thumbnail = new File(StorageUtils.getStoragePath("avatars/") + friend.login + "_thumbnail.jpg");
        StandIns.await(thumbnail::exists);
        assertTrue(Files.size(thumbnail.toPath()) > 0);
        assertEquals(friend.login + "_thumbnail.jpg", AvatarManager.getInstance().getThumbnailFilename(friend.login));

        // A group's avatar is loaded when a member changes the group: none yet (404) leaves no file.
        WebApiServer.Account anna = server.addAccount("48511111111");
        // The id in addGroup's reply also names the group's avatar file, as gid + ".jpg" under
        // avatars/.
        long gid = new JSONObject(GroupChatTest.gch(server, anna, "addGroup", "{gs:'Trip',dn:'Anna',gm:[{l:'" + me.login + "',dn:'Me'}]}")).getLong("id");
        File groupAvatar = new File(StorageUtils.getStoragePath("avatars/") + gid + ".jpg");
        // changeSubject returns only after the app has handled the notice, so the file check on
        // the next line is not premature.
        changeSubject(server, anna, gid, me.login, 1);
        assertFalse("a 404 is no avatar", groupAvatar.exists());
        byte[] picture = jpeg();
        // The server holds a group avatar only from here on, so only the second subject change
        // finds one.
        server.groupAvatar(gid, picture);
        changeSubject(server, anna, gid, me.login, 2);
        assertArrayEquals(picture, Files.readAllBytes(groupAvatar.toPath()));

        // The friend's avatar shows on the friend's contacts row. The friend removes it; the registration
        // drops (refused once) and comes back, and its check (fe=0) deletes the files and takes it off the row.
        ContactPicker picker = ContactsTabTest.picker(tabs);
        StandIns.await(() -> !noAvatar(ContactsTabTest.rowOf(picker, "Friend")));
        friend.avatar = null;
        friend.avatarTime = System.currentTimeMillis();
        PJSIPWrapper.registrationCode = 403;
        // A connectivity broadcast makes the app register again, and with the code at 403 that
        // attempt is refused.
        tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // until reports whether the condition came true instead of failing. This lets the code go
        // back to 200 before the assert, so later registrations succeed even if the refusal was
        // not seen.
        boolean refused = StandIns.until(() -> SipManager.getInstance().getRegistrationStatus() == 403);
        PJSIPWrapper.registrationCode = 200;
        assertTrue(refused);
        // until is tried twice because the recovery may take longer than one wait.
        assertTrue(StandIns.until(SipManager.getInstance()::isRegistered) || StandIns.until(SipManager.getInstance()::isRegistered));
        // The check runs 3 s after the registration (the clock of the app's loopers).
        assertTrue(StandIns.until(() -> !thumbnail.exists() && noAvatar(ContactsTabTest.rowOf(picker, "Friend"))));

        // deleteAvatars clears the server copy and returns the change time, which must equal the
        // server's avatarTime in iso form.
        String changed = AvatarManager.deleteAvatars();
        assertEquals(null, me.avatar);
        assertEquals(WebApiServer.iso(me.avatarTime), changed);
    }

    /**
     * Encodes a blank 4x4 RGB image as JPEG with ImageIO, giving picture bytes the app can decode
     * and show.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * A row counts as having no avatar when its image drawable was created from the default round
     * contact icon.
     */
    private static boolean noAvatar(View row) {
        return Shadows.shadowOf(((ImageView) row.findViewById(R.id.avatar_image)).getDrawable()).getCreatedFromResId()
                == R.drawable.ic_contact_round;
    }

    /** The group's subject changes; the server's notice reaches the app over SIP, which stores it after loading the avatar. */
    private static void changeSubject(WebApiServer server, WebApiServer.Account by, long gid, String to, int notices) throws Exception {
        // Remembers the outbox size, so only entries produced by this subject change are passed
        // on.
        int sent = server.outbox.size();
        GroupChatTest.gch(server, by, "setGroupSubject", "{id:" + gid + ",gs:'Trip " + notices + "'}");
        // Copies the new slice into a list, so the loop does not iterate a live subList of outbox.
        for (String[] m : new ArrayList<>(server.outbox.subList(sent, server.outbox.size()))) {
            // Only SIP entries addressed to the given login are injected. m[1] builds the sender
            // address and m[3] is passed as the message text.
            if (m[0].equals("sip") && m[2].equals(to)) {
                // The last argument differs for each notice, as "eg1" and "eg2".
                PJSIPWrapper.injectMessage("\"" + m[1] + "\" <sip:" + m[1] + "@sip.example>", "text/plain", m[3], "eg" + notices);
            }
        }
        // Waits until the group's stored messages reach notices, so each call returns only after
        // the app has handled its own notice.
        StandIns.await(() -> VippieApplication.getMessageDirectory().getMessages(2, String.valueOf(gid)).size() == notices);
    }
}
