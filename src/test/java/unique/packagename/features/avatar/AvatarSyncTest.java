package unique.packagename.features.avatar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.sip.SipManager;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.util.StorageUtils;

/**
 * Issue 17 job 8 (and the number sync of issue 16 job 1): when SIP registers, the phone book's numbers of
 * app users are marked, and their changed avatars are downloaded into avatars/; the own avatar is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarSyncTest {

    @Test
    public void registrationMarksAppUsersAndDownloadsTheirAvatars() throws Exception {
        WebApiServer server = StandIns.start();
        final WebApiServer.Account friend = server.addAccount("48600999888");
        friend.avatar = new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        friend.avatarTime = System.currentTimeMillis();
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        me.avatar = new byte[] {(byte) 0xFF, (byte) 0xD8, 9};
        StandIns.deviceContact("Friend", "+48 600 999 888");
        StandIns.deviceContact("Stranger", "+48 600 000 111");
        StandIns.launch();
        StandIns.sipService();
        StandIns.await(() -> SipManager.getInstance().isRegistered());

        StandIns.await(() -> friend.login.equals(VippieApplication.getSipManager().getContactsSync().getVippieNumber("48600999888")));
        assertEquals(friend.login, VippieApplication.getSipManager().getContactsSync().getVippieNumber("48600999888"));
        assertTrue(VippieApplication.getSipManager().getContactsSync().hasNumber("48600999888"));
        assertFalse(VippieApplication.getSipManager().getContactsSync().hasNumber("48600000111"));

        final File thumbnail = new File(StorageUtils.getStoragePath("avatars/") + friend.login + "_thumbnail.jpg");
        StandIns.await(thumbnail::exists);
        assertTrue(Files.size(thumbnail.toPath()) > 0);
        assertEquals(friend.login + "_thumbnail.jpg", AvatarManager.getInstance().getThumbnailFilename(friend.login));

        assertEquals("200", AvatarManager.deleteAvatars());
        assertEquals(null, me.avatar);
    }
}
