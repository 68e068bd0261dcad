/*
 * Holds per-device audio tuning values that AudioDevices fills in, and resolves the AudioManager
 * mode for a call. getAudioMode returns an explicit MODE_NORMAL or MODE_IN_CALL as is; for any
 * other value detectAudioMode reads MODE_IN_COMMUNICATION by reflection, then
 * MODE_IN_CALL_NETWORK, and only when both lookups throw does it choose from
 * DeviceUtils.needsWorkaround and communicationMode. addHacks and removeHacks set and clear bits
 * in one flag word and return this, so they chain.
 */
package com.jalvatra.media.audio;

import android.media.AudioManager;

import com.jalvatra.log.Log2;

import java.lang.reflect.Field;

import unique.packagename.util.DeviceUtils;

/**
 * Audio configuration for a particular {@link DeviceKey}.
 *
 */
public final class AudioConfig {
    private static final int[] SAMPLE_RATES = {48000, 44100, 32000, 22050, 16000, 11025, 8000};

    public int sampleRate = 16000;
    /**
     * Any value other than MODE_NORMAL or MODE_IN_CALL, including this default -1, makes
     * getAudioMode run detection on every call.
     */
    int mode = -1;

    /* OpenSL is used for 2, and for 1 when it is supported */
    int communicationMode = 1;

    float micGain = 1.0f;

    /**
     * Starts with bit 4 set when DeviceUtils.needsWorkaround() is true, otherwise 0, evaluated
     * once per new instance.
     */
    private int hacks = DeviceUtils.needsWorkaround() ? 4 : 0;

    int streamType = -1;
    private int reserved1 = 1;
    private int reserved2 = 1;
    private boolean reserved3 = true;

    /**
     * Add hack to current configuration.
     *
     * @param hack hack flags to add
     * @return modified object
     */
    public final AudioConfig addHacks(int hack) {
        // OR keeps existing bits: with a starting value of 4, addHacks(3) gives 7.
        hacks |= hack;
        return this;
    }

    /**
     * Remove hack from current configuration.
     *
     * @param hack hack flags to remove
     * @return modified object
     */
    public final AudioConfig removeHacks(int hack) {
        // Clearing a bit that is not set changes nothing: 4 with removeHacks(2) stays 4, while 6
        // with removeHacks(2) becomes 4.
        hacks &= ~hack;
        return this;
    }

    /**
     * Selects audio mode to use. If config.mode is MODE_NORMAL or MODE_IN_CALL it is returned as is,
     * otherwise the detected value is returned.
     *
     * @return audio mode to use during call.
     */
    public final int getAudioMode() {
        switch (mode) {

            case AudioManager.MODE_NORMAL:
                return mode;

            case AudioManager.MODE_IN_CALL:
                return mode;

            case AudioManager.MODE_CURRENT:
            default:
                return detectAudioMode();
        }
    }

    private static boolean isOpenSLSupported() {
        return DeviceUtils.getSdkVersion() >= 9;
    }

    private int detectAudioMode() {
        int audioModeToUse = AudioManager.MODE_NORMAL;

        boolean audioModeDetected = false;

        try {
            audioModeToUse = getModeInCommunication();
            audioModeDetected = true;

            Log2.debug();
        } catch (Exception e) {
            new StringBuilder("Error while obtaining MODE_IN_COMMUNICATION: ").append(e);
            Log2.warning();
        }

        if (!audioModeDetected) {
            try {
                audioModeToUse = getModeInCallNetwork();
                audioModeDetected = true;

                Log2.debug();
            } catch (Exception e) {
                new StringBuilder("Error while obtaining MODE_IN_CALL_NETWORK: ").append(e);
                Log2.warning();
            }
        }

        // Both lookups failed, so audioModeToUse still holds its initial MODE_NORMAL and the
        // branches below choose between that and MODE_IN_CALL.
        if (!audioModeDetected) {
            if (DeviceUtils.needsWorkaround()) {

                // && binds tighter than ||, so this is true for communicationMode 2 on any SDK, or
                // for 1 on SDK 9 or newer; mode 0 is always false, as is 1 on SDK 8.
                boolean audioSLesUsed =
                        communicationMode == 2 ||
                                isOpenSLSupported() &&
                                        communicationMode == 1;

                if (audioSLesUsed) {
                    return audioModeToUse;
                } else {
                    return AudioManager.MODE_NORMAL;
                }
            } else {
                return AudioManager.MODE_IN_CALL;
            }

        } else {
            return audioModeToUse;
        }
    }

    private static int getModeInCommunication() {
        try {
            Field f = AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION");
            // getDeclaredField throws when the platform's AudioManager lacks the field, and the
            // target argument is ignored for a static field; any failure is rethrown as
            // RuntimeException, which detectAudioMode catches.
            return f.getInt(AudioManager.class);
        } catch (Exception e) {
            new StringBuilder("PJSIPAudio MODE_IN_COMMUNICATION obtain error: ").append(e);
            Log2.warning();
            throw new RuntimeException(e);
        }
    }

    private static int getModeInCallNetwork() {
        try {
            Field f = AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK");
            return f.getInt(AudioManager.class);
        } catch (Exception e) {
            new StringBuilder("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: ").append(e);
            Log2.warning();
            throw new RuntimeException(e);
        }
    }

    @Override
    public final String toString() {
        // Calls getAudioMode, so formatting can trigger the reflective lookups and their logging.
        return String.format(
                "audio_mode:%d open_sl_supported:%b open_sl:%d hacks:%d mic:%f",
                getAudioMode(),
                isOpenSLSupported(),
                communicationMode,
                hacks,
                micGain
        );
    }

    /**
     * Null unless an AudioDevices entry assigns the shared NoiseSuppressionConfig.
     */
    NoiseSuppressionConfig noiseSuppression;
}
