/*
 * Owns the call screen's audio state. setActive switches the system mode to in-communication and
 * back, remembering the previous mode. setAudioDevice records the chosen route and applies it as
 * speakerphone on or off. Tone control keeps working while enabled is false; only mode and route
 * changes stop. Tones come from the SIP manager's notification sounds, chosen per call state in
 * updateCallState.
 */
package unique.packagename.calling;

import android.content.Context;
import android.media.AudioManager;

import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipAudioManager;

/**
 * Call audio for the call screen: the communication mode while active, the output device
 * (earpiece, speaker, wired headset) and the call tones. Video calls default to the speaker.
 */
final class AudioRouter {

    final AudioManager audioManager;
    /** False while a GSM call owns the audio; no mode or device is changed then. */
    boolean enabled = true;
    private final SpeakerListener listener;
    private boolean active;
    /**
     * The mode found at activation, restored on deactivation; it is MODE_NORMAL until the first
     * activation.
     */
    private int savedMode = AudioManager.MODE_NORMAL;
    private AudioRoute device = AudioRoute.EARPIECE;

    AudioRouter(Context context, SpeakerListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    void setVideoCall(boolean videoCall) {
        setAudioDevice(videoCall ? AudioRoute.SPEAKER_PHONE : AudioRoute.EARPIECE);
    }

    void setActive(boolean active) {
        // Repeated calls with the same value do nothing, so savedMode is captured once per
        // activation and is never overwritten with the in-communication mode.
        if (this.active == active || !enabled) {
            return;
        }
        this.active = active;
        if (active) {
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // Re-applies the stored route after the mode change.
            applyDevice();
        } else {
            audioManager.setMode(savedMode);
        }
    }

    void release() {
        sounds().stopRinging();
        sounds().stopTone();
        sounds().stopOnHoldTone();
        setActive(false);
        // Mute and speaker are reset directly, even while enabled is false, so both end up off
        // after release.
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Plays the tone of the call state: ringing for an incoming call, the dialing tone for an
     * outgoing one, the on-hold tone for a held active call; STOP and CLOSE end the tones.
     */
    void updateCallState(CallState state, boolean activeCall, SipUri uri) {
        SipAudioManager sounds = sounds();
        switch (state) {
            case RINGING:
                sounds.startRinging(uri);
                break;
            case DIALING:
                sounds.startDialingTone();
                break;
            case ACTIVE:
                sounds.stopRinging();
                sounds.stopTone();
                if (activeCall) {
                    sounds.stopOnHoldTone();
                } else {
                    // An ACTIVE state for a call that is not the active one means it is held, so
                    // the hold tone plays.
                    sounds.startOnHoldTone();
                }
                break;
            // Covers STOP, CLOSE and every other state: all three tones stop.
            default:
                sounds.stopRinging();
                sounds.stopTone();
                sounds.stopOnHoldTone();
                break;
        }
    }

    void setAudioDevice(AudioRoute device) {
        this.device = device;
        applyDevice();
    }

    void setSpeakerOn(boolean on) {
        // Turning the speaker off picks the wired headset when one is plugged in, otherwise the
        // earpiece.
        setAudioDevice(on ? AudioRoute.SPEAKER_PHONE : defaultDevice());
    }

    void toggleOutput() {
        setSpeakerOn(device != AudioRoute.SPEAKER_PHONE);
    }

    private AudioRoute defaultDevice() {
        return audioManager.isWiredHeadsetOn() ? AudioRoute.WIRED_HEADSET : AudioRoute.EARPIECE;
    }

    private void applyDevice() {
        if (!enabled) {
            return;
        }
        // Only the speaker is switched; earpiece and wired headset both map to speaker off.
        boolean speaker = device == AudioRoute.SPEAKER_PHONE;
        if (audioManager.isSpeakerphoneOn() != speaker) {
            audioManager.setSpeakerphoneOn(speaker);
        }
        // The listener is told on every apply, even when the speaker state did not change.
        listener.onSpeakerChanged(speaker);
    }

    private static SipAudioManager sounds() {
        return VippieApplication.getSipManager().getNotificationSounds();
    }
}
