/*
 * Drives the app's call and message sounds on Android. Incoming calls ring through a
 * RingtonePlayerThread whose tone and vibration come from per-contact or global policies. Dialing,
 * on-hold and beep tones share the single looping tonePlayer, and message notifications play
 * through a Ringtone with optional vibration. One-shot sounds go through playUri. While their
 * thread or player exists, startRinging and the looping-tone starts do nothing, so a stop call
 * must come before another can begin.
 */
package unique.packagename.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.BaseSipAudioManager;
import com.jalvatra.sip.SipUri;

import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.messages.BaseMessagesFragment;

public final class SipAudioManager extends BaseSipAudioManager {
    protected Context context;
    protected Vibrator vibrator;
    protected AudioManager audioManager;
    protected Ringtone ringtone;
    /**
     * Non-null while ringing; stopRinging drops it so the next startRinging builds a new thread.
     */
    protected RingtonePlayerThread ringtoneThread;
    /**
     * Shared by the dialing, on-hold and beep tones: whichever starts first keeps playing, later
     * start calls are ignored, and any of the three stop methods ends it.
     */
    protected MediaPlayer tonePlayer;
    protected RingtonePlayerThread ringbackThread;

    public SipAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public final void startRinging(SipUri user) {
        if (ringtoneThread != null) {
            // already running
        } else {
            new StringBuilder("SipAudioManager: is default vippie ringtone enabled?: ")
                    .append(VippieApplication.getSettings().isVippieRingtoneEnabled());
            Log2.debug();
            Uri tone;
            final SqlitePolicyDao policyDao = new SqlitePolicyDao();
            // Policy type 0 is looked up by the caller's user part. Without custom notification,
            // the global policy supplies both the ringtone and the vibration pattern.
            Policy policy = policyDao.loadPolicy(user.user, 0);
            if (policy.enableCustomNotification) {
                tone = Uri.parse(policy.callRingtone);
            } else {
                policy = policyDao.loadPolicy("settings_global", 0);
                tone = Uri.parse(policy.callRingtone);
            }
            ringtoneThread = new RingtonePlayerThread(this, tone, policy.callVibrate);
            ringtoneThread.start();
        }
    }

    @Override
    public void stopRinging() {
        if (ringtoneThread != null) {
            // The old thread notices within about 100 ms, then releases its player and cancels the
            // vibration.
            ringtoneThread.requestStop();
            ringtoneThread = null;
        }
    }

    @Override
    public synchronized void stopRingback() {
        if (ringbackThread != null) {
            ringbackThread.requestStop();
            ringbackThread = null;
        }
    }

    private MediaPlayer startLoopTone(int soundId) {
        MediaPlayer player = new MediaPlayer();
        // Looped tones play at 80% volume on the voice-call stream. On IOException the player is
        // released and null returned, so the field stays null and a later start tries again.
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        try {
            Uri soundUri = getRawUri(soundId);

            player.setDataSource(context, soundUri);
            player.prepare();
            player.setVolume(0.8f, 0.8f);
            player.setLooping(true);
            player.start();
        } catch (IOException e) {
            Log2.info(e);
            player.release();
            player = null;
        }

        return player;
    }

    @Override
    public synchronized void startDialingTone() {
        Log2.debug();
        if (tonePlayer == null) {
            tonePlayer = startLoopTone(R.raw.dialing);
        }
    }

    private Uri getRawUri(int rawId) {
        return Uri.parse(String.format("android.resource://%s/%d", context.getPackageName(), rawId));
    }

    @Override
    public synchronized void stopTone() {
        Log2.debug();
        if (tonePlayer != null) {
            try {
                tonePlayer.stop();
                tonePlayer.release();
                tonePlayer = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void startOnHoldTone() {
        if (tonePlayer == null) {
            tonePlayer = startLoopTone(R.raw.onhold);
        }
    }

    @Override
    public void stopOnHoldTone() {
        if (tonePlayer != null) {
            try {
                tonePlayer.stop();
                tonePlayer.release();
                tonePlayer = null;
            } catch (Exception e) {
                Log2.warning("Smth is wrong with stop play music on hold", e);
            }
        }
    }

    @Override
    public void playRingtone(String phoneNumber) {
        // A contact-only notification: the empty groupId leaves the group policy unused.
        playRingtone(phoneNumber, "");
    }

    @Override
    public void playRingtone(String phoneNumber, String groupId) {

        Uri uri = null;

        // While the messages screen is resumed, only the built-in incoming sound plays, only when
        // conversation tones are on, and there is no vibration.
        if (BaseMessagesFragment.isConversationResumed()) {
            if (VippieApplication.getSettings().isConversationTonesEnabled()) {
                uri = getRawUri(R.raw.incoming_sms);
            }
        } else {
            final SqlitePolicyDao policyDao = new SqlitePolicyDao();
            Policy policy = null;
            // A group policy (type 1) overrides the contact's policy when both identifiers are
            // given. With neither, or with a muted policy, nothing plays or vibrates and any
            // earlier notification sound keeps going.
            if (!TextUtils.isEmpty(phoneNumber)) {
                policy = policyDao.loadPolicy(phoneNumber, 0);
            }

            if (!TextUtils.isEmpty(groupId)) {
                policy = policyDao.loadPolicy(groupId, 1);
            }

            if (policy != null && !policy.isMuted()) {
                final SqlitePolicyDao policyDao2 = new SqlitePolicyDao();
                if (!policy.enableCustomNotification) {
                    // A non-custom policy is swapped for the global policy of the same type, which
                    // then supplies both ringtone and vibration.
                    policy = policyDao2.loadPolicy("settings_global", policy.type);
                }
                uri = Policy.toUri(policy.messageRingtone);
                vibrate(context, policy.messageVibrate.getVibrationTime());
            } else {
                return;
            }
        }


        if (uri != null) {
            // An earlier notification sound is stopped before the new one replaces it.
            if (ringtone != null) {
                ringtone.stop();
            }
            ringtone = getRingtone(uri);
        } else {
            ringtone = null;
        }

        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void vibrate(Context context, long[] vibrationTime) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // One-shot pattern (repeat -1), skipped entirely while the ringer is silent.
            boolean isPlaySound = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? false : true;
            if (isPlaySound) {
                v.vibrate(vibrationTime, -1);
            }
        }
    }


    private Ringtone getRingtone(Uri uri) {

        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // A URI that RingtoneManager cannot resolve falls back to the default notification sound.
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        return ringtone;
    }

    @Override
    public void playSentSms() {
        Uri uri = null;
        Ringtone ringtone = null;

        uri = getRawUri(R.raw.sent_sms);

        if (uri != null) {
            // Kept in a local, so playRingtone never stops this sound.
            ringtone = getRingtone(uri);
        }

        if (ringtone != null) {
            ringtone.play();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void playBeep() {
        // Not looping, so playUri's completion listener releases the player when the beep ends.
        playUri(getRawUri(R.raw.beepbeep1s), AudioManager.STREAM_VOICE_CALL, false);
    }

    @Override
    public void startBeepTone() {
        Log2.debug();
        if (tonePlayer == null) {
            tonePlayer = startLoopTone(R.raw.beepbeep4s);
        }
    }

    @Override
    public void stopBeepTone() {
        Log2.debug();
        if (tonePlayer != null) {
            try {
                tonePlayer.stop();
                tonePlayer.release();
                tonePlayer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds, prepares and starts a MediaPlayer on the given stream; the looping flag decides
     * whether the player releases itself or the caller must release it.
     */
    final MediaPlayer playUri(Uri uri, final int type, final boolean looping) {
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();

            new StringBuilder("SipAudioManager playing with media player: ").append(uri);
            Log2.debug();

            player.setDataSource(context, uri);
            player.setAudioStreamType(type);
            // Only non-looping players release themselves on completion; looping ones stay with
            // the caller, as in RingtonePlayerThread.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!looping) {
                        Log2.debug();
                        releasePlayer(mp);
                    }
                }
            });
            player.prepare();

            player.start();
            player.setLooping(looping);
        } catch (Exception e) {
            Log2.warning();
            releasePlayer(player);
        }

        return player;
    }

    static void releasePlayer(MediaPlayer player) {
        // Stop and release sit in separate try blocks, so a failing stop, such as on a player that
        // was never prepared, does not skip release; null is ignored.
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                new StringBuilder("SipAudioManager error stoping media player: ").append(e);
                Log2.warning();
            }
            try {
                player.release();
            } catch (Exception e) {
                new StringBuilder("SipAudioManager error releasing media player: ").append(e);
                Log2.warning();
            }
        }
    }
}
