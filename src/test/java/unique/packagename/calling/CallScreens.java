package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import com.northeastvoip.ocy.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.VideoRendererGui;
import unique.packagename.StandIns;
import unique.packagename.service.SipService;
import unique.packagename.sip.SipManager;

import java.util.concurrent.Callable;

/** Shared steps of the calling tests: a registered user with SIP up, and waiting for the call's threads. */
final class CallScreens {
    private CallScreens() {
    }

    /** A registered user whose SIP service runs and has registered with the PJSIP stand-in. */
    static android.app.Activity registeredWithSip(String number) throws Exception {
        // The tones (dialing, ringing) play as 1 s sounds.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // A phone with a back and a front camera.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        // Camera 0 keeps the default facing, back; camera 1 is marked front.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        // The SIP servers /balancing.ashx hands out, by number prefix.
        unique.packagename.stub.webapi.WebApiServer server = StandIns.start();
        // Every prefix maps to the same host, so the check below holds whichever prefix a number
        // gets. The list is filled before registeredUser calls start again and persists, because
        // start reuses the server object.
        server.sipServers.clear();
        server.sipServers.add(new String[] {"int", "sip.example"});
        server.sipServers.add(new String[] {"4", "sip.example"});
        server.sipServers.add(new String[] {"7", "sip.example"});
        server.sipServers.add(new String[] {"88881", "sip.example"});
        StandIns.registeredUser(number);
        android.app.Activity home = StandIns.launch();
        // Must follow launch: it waits for the startService that the launched app issues.
        StandIns.sipService();
        // Both parts must hold: SIP is registered, and the settings hold the host the server
        // handed out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SipManager.getInstance().isRegistered()
                        && "sip.example".equals(unique.packagename.VippieApplication.getSettings().getSipServer());
            }
        });
        return home;
    }

    /** Runs the main looper while the SIP executor and the media thread work, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20 s of wall-clock time; each pass also moves the main looper's clock 50 ms, so the
        // app's delays pass while the SIP executor and media thread run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The app's own delays (foreground after 3 s, ...) pass on the main looper's clock.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // One more idle after success runs what the last pass left queued, so the test's next step
        // sees it.
        ShadowLooper.idleMainLooper();
    }

    /** The call shows video: no audio background, the camera and full-screen buttons, the far end's picture laid out. */
    static void assertVideoShown(CallActivity call) {
        // No background on the video view means the audio-only background is gone.
        assertNull(call.findViewById(R.id.glview_call).getBackground());
        assertEquals(View.VISIBLE, call.findViewById(R.id.video_change_camera).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.video_full_screen).getVisibility());
        assertEquals(100, ((VideoRendererGui.YuvImageRenderer) call.remoteRenderer).width);
    }
}
