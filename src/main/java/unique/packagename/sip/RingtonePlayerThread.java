/*
 * Plays a ringtone and vibration for a SipAudioManager until told to stop. start() sets the
 * running flag, begins the repeating vibration unless the ringer is silent, and launches the
 * thread. run() then starts looping playback through owner.playUri and polls every 100 ms until
 * requestStop clears the flag, after which it releases the player and cancels the vibration.
 */
package unique.packagename.sip;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.settings.preference.VibrationType;

final class RingtonePlayerThread extends Thread {
    final SipAudioManager owner;
    private boolean running = false;
    private Uri uri = null;
    private MediaPlayer player = null;
    private VibrationType vibrationSettings;

    public RingtonePlayerThread(SipAudioManager sipAudioManager, Uri uri, @NonNull VibrationType vibrationSettings) {
        super();
        this.owner = sipAudioManager;
        this.uri = uri;
        this.vibrationSettings = vibrationSettings;
    }

    public synchronized void requestStop() {
        running = false;
    }

    @Override
    public synchronized void start() {
        running = true;
        if(owner.audioManager.getRingerMode()!=AudioManager.RINGER_MODE_SILENT){
            // Repeat index 0 makes the pattern loop from its start until vibrator.cancel() in run.
            owner.vibrator.vibrate(vibrationSettings.getVibrationTime(), 0);
        }

        super.start();
    }

    @Override
    public final void run() {
        // run only cancels the vibration if requestStop came before the thread began.
        if (running) {

            // A switch of the ringer mode to normal calls startPlayback again, which only creates
            // a player while none exists.
            int previousMode = owner.audioManager.getRingerMode();

            startPlayback();

            while (running) {
                try {
                    while (running) {
                        Thread.sleep(100);
                        int newMode = owner.audioManager.getRingerMode();
                        if (previousMode != newMode) {
                            if (newMode == AudioManager.RINGER_MODE_NORMAL) {
                                startPlayback();
                            }
                            previousMode = newMode;
                        }
                    }
                } catch (IllegalStateException e) {
                    Log2.info(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The player was created looping, so playUri's completion listener never releases it;
            // this thread has to.
            if (player != null) {
                player.release();
                player = null;
            }

            if (owner.vibrator != null) {
                owner.vibrator.cancel();
            }
        } else if (owner.vibrator != null) {
            owner.vibrator.cancel();
        }
    }

    private void startPlayback() {
        // With a null uri only the vibration runs.
        if (uri != null) {
            if (player == null) {
                // With key tones on, the ring plays on the voice-call stream instead of the ring
                // stream.
                int streamType = VippieApplication.getSettings().isKeytonesEnabled() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING;
                player = owner.playUri(uri, streamType, true);
            }
        }
    }
}
