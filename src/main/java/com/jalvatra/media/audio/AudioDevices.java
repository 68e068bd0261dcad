/*
 * Builds, once at class initialization, a table from DeviceKey to AudioConfig, keyed by lower-case
 * model name and either an exact Android release string or "any". getConfig reads the current
 * model and release through DeviceUtils, tries the exact pair, then the model with "any", then a
 * shared default, and caches whichever it finds for later calls. Matches are whole entries: a
 * release-specific entry is not merged with its model's "any" entry. Several entries share the one
 * noiseSuppression instance, and register logs duplicate keys at error level but lets the later
 * entry replace the earlier.
 */
package com.jalvatra.media.audio;

import android.media.AudioManager;

import java.util.HashMap;

import com.jalvatra.log.Log2;

import unique.packagename.util.DeviceUtils;

/**
 * Maps device model and OS version to an {@link AudioConfig}.
 * Use {@link AudioDevices#getConfig()} to obtain the configuration for the current device.
 *
 */
public final class AudioDevices {

    /**
     * Null until the first getConfig call; afterwards every call returns this same object without
     * rereading the device, so changes to its fields are seen by all callers.
     */
    private static AudioConfig currentConfig;
    /**
     * Returned for any device with no matching entry; its hacks value depends on
     * DeviceUtils.needsWorkaround() at class initialization.
     */
    private static final AudioConfig defaultConfig = new AudioConfig();
    /**
     * DeviceKey hashes on model alone and compares model and platform in equals, so all releases
     * of a model share a hash bucket and are told apart there.
     */
    private static HashMap<DeviceKey, AudioConfig> configs = new HashMap<DeviceKey, AudioConfig>();
    /**
     * Static fields initialize in textual order before the static block runs, so this instance
     * exists when the entries below assign it; it is the only NoiseSuppressionConfig the table
     * uses.
     */
    private static NoiseSuppressionConfig noiseSuppression = new NoiseSuppressionConfig();

    static {
        {
            // Both locals are reassigned for each entry, and every entry builds a fresh
            // AudioConfig, so entries share no state apart from noiseSuppression.
            DeviceKey deviceKey;
            AudioConfig audioConfig;

            {
                // The single-argument createKey gives platform "any", so this entry covers every
                // release of the model that has no exact entry below, such as 2.3.5.
                deviceKey = createKey("gt-i9000");
                // addHacks(3) ORs onto the starting flags: 0 becomes 3, and 4 on a workaround
                // device becomes 7.
                audioConfig = new AudioConfig().addHacks(3);
                // With communicationMode 0, when both reflective mode lookups fail on a workaround
                // device, detectAudioMode returns MODE_NORMAL; a device without the workaround
                // gets MODE_IN_CALL whatever this value.
                audioConfig.communicationMode = 0;
                register(deviceKey, audioConfig);
            }
            {
                // Release strings must equal DeviceUtils.getAndroidRelease() exactly, so "2.2"
                // does not match "2.2.1", which has its own entry below.
                deviceKey = createKey("gt-i9000", "2.2");
                audioConfig = new AudioConfig().addHacks(2);
                audioConfig.communicationMode = 0;
                // An explicit MODE_NORMAL makes getAudioMode return it directly, skipping the
                // reflective lookups.
                audioConfig.mode = AudioManager.MODE_NORMAL;
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i9000", "2.2.1");
                {
                    audioConfig = new AudioConfig().addHacks(3);
                    audioConfig.communicationMode = 0;
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                    // Gain below the default 1.0; the 2.3.3 entry below goes down to 0.2.
                    audioConfig.micGain = 0.8f;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i9000", "2.3.3");
                {
                    audioConfig = new AudioConfig().addHacks(1);
                    audioConfig.communicationMode = 0;
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                    audioConfig.micGain = 0.2f;
                    // Attaches the shared noise suppression settings; entries that skip this line
                    // leave the field null.
                    audioConfig.noiseSuppression = noiseSuppression;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i9000", "2.3.4");
                {
                    audioConfig = new AudioConfig().addHacks(3);
                    audioConfig.communicationMode = 0;
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                    audioConfig.micGain = 0.8f;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i9000", "2.3.6");
                {
                    // removeHacks(1) on a fresh config clears a bit that is never set at
                    // construction, so only addHacks(2) changes anything: 0 becomes 2 and 4
                    // becomes 6.
                    audioConfig = new AudioConfig().removeHacks(1)
                            .addHacks(2);
                    audioConfig.communicationMode = 0;
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                    audioConfig.micGain = 0.8f;
                    audioConfig.noiseSuppression = noiseSuppression;
                }
                register(deviceKey, audioConfig);
            }
            {
                // DeviceKey compares models exactly, so this key and the similar, longer model key
                // registered further down are separate entries, each matching only its own model
                // string.
                deviceKey = createKey("shv-e110");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("shv-e160");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                // Applies to every release of this model except 2.3.3, whose entry below differs
                // only by also setting communicationMode 0.
                deviceKey = createKey("gt-i9001");
                {
                    audioConfig = new AudioConfig().addHacks(1);
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                    // Stream type 0 replaces the default -1, which every entry except this model's
                    // 2.3.3 one keeps.
                    audioConfig.streamType = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i9001", "2.3.3");
                {
                    audioConfig = new AudioConfig().addHacks(1);
                    audioConfig.communicationMode = 0;
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                    audioConfig.streamType = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i9003");
                {
                    audioConfig = new AudioConfig().addHacks(1);
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i9070");
                {
                    audioConfig = new AudioConfig();
                    // 16000 equals the field's default, so this entry holds the same values as a
                    // fresh AudioConfig.
                    audioConfig.sampleRate = 16000;

                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("shv-e110s");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                // communicationMode 2 makes audioSLesUsed true in detectAudioMode's fallback on
                // any SDK level.
                deviceKey = createKey("gt-i9100", "2.3.3");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 2;
                }
                register(deviceKey, audioConfig);
            }
            {
                // On release 4.0.3 this entry is used whole, so sampleRate stays at 16000 rather
                // than the 32000 of this model's any-release entry near the end.
                deviceKey = createKey("gt-i9100", "4.0.3");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                    // Doubles mic gain, the only entry above the default 1.0.
                    audioConfig.micGain = 2.0f;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-s5300");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                    // Paired with MODE_IN_CALL, so getAudioMode skips detection and the rate is
                    // 44100 instead of 16000.
                    audioConfig.sampleRate = 44100;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-s5360");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                    audioConfig.sampleRate = 44100;
                }
                register(deviceKey, audioConfig);
            }
            {
                // MODE_NORMAL here, unlike the neighbouring model keys that pin MODE_IN_CALL.
                deviceKey = createKey("gt-s5361");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-s5362");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-s5363");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-s6102");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                }
                register(deviceKey, audioConfig);
            }
            {
                // Entries that only set communicationMode 0 differ from the default in that one
                // field.
                deviceKey = createKey("gt-p1000");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-p1010");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("nexus s");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("nexus s 4g");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("desire");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                // Only release 2.3.3 of this model has an entry, so its other releases get
                // defaultConfig.
                deviceKey = createKey("desire hd", "2.3.3");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                    audioConfig.micGain = 0.4f;
                    audioConfig.noiseSuppression = noiseSuppression;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("mb525");
                {
                    // removeHacks(2) on a fresh config clears a bit that is not set: starting
                    // flags 0 or 4 stay as they are.
                    audioConfig = new AudioConfig().removeHacks(2);
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("mb860");
                {
                    audioConfig = new AudioConfig().removeHacks(2);
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("me860");
                {
                    audioConfig = new AudioConfig().removeHacks(2);
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("lt26i");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-i5800");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_IN_CALL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("m18a");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("sch-i510");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("sch-i520");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("adr6400l");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("thunderbolt");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("gt-p7510");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.communicationMode = 0;
                }
                register(deviceKey, audioConfig);
            }
            {
                // Pinned to release 4.0.4; other releases of this model fall through to
                // defaultConfig.
                deviceKey = createKey("htc one x", "4.0.4");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.mode = AudioManager.MODE_NORMAL;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("huawei y300-0100");
                {
                    //samplerate 32000
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("huawei g510-0200");
                {
                    //samplerate 32000
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("combo");
                {
                    //samplerate 32000
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("lg-e610");
                {
                    //samplerate 32000
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                // Model-wide entry for releases other than 2.3.3 and 4.0.3, which keep their own
                // entries regardless of registration order, since lookup is by key equality.
                deviceKey = createKey("gt-i9100");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("st26i");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("mt500");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("n818");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
            {
                deviceKey = createKey("swipe sonic");
                {
                    audioConfig = new AudioConfig();
                    audioConfig.sampleRate = 32000;
                }
                register(deviceKey, audioConfig);
            }
        }
    }

    /**
     * Looks up the configuration by model and OS version, then by model for any OS version,
     * falling back to the default configuration. The result is cached.
     *
     * @return audio configuration for current device.
     */
    public static AudioConfig getConfig() {
        // The first call decides the result; nothing in this class resets currentConfig once it is
        // set.
        if (currentConfig == null) {
            final String version = DeviceUtils.getAndroidRelease();
            String model = DeviceUtils.getDeviceModel();
            // A null model becomes an empty string so toLowerCase cannot throw; no entry uses that
            // key, so such a device ends with defaultConfig.
            model = model == null ? "" : model;
            // Locale.US keeps the lowering independent of the device locale, for example the
            // Turkish dotless i; registered keys are all lower case.
            model = model.toLowerCase(java.util.Locale.US);
            // Only the model is lowered; the release string is compared as returned.
            DeviceKey currentDeviceKey = new DeviceKey(model, version);
            new StringBuilder("AudioDeviceConfiguration Current device:").append(currentDeviceKey);
            Log2.debug();
            currentConfig = configs.get(currentDeviceKey);
            if (currentConfig == null) {
                // Example: a model registered with 2.3.3 and any, running 2.3.5, misses the exact
                // pair and takes the any entry here.
                currentDeviceKey = new DeviceKey(model, "any");
                currentConfig = configs.get(currentDeviceKey);
            }
            if (currentConfig == null) {
                // Falls back to the shared default, which is cached like any other result.
                currentConfig = defaultConfig;
            }
        }
        return currentConfig;
    }

    private static void register(DeviceKey key, AudioConfig deviceConfig) {
        // A duplicate key is logged at error level but not rejected; put then replaces the earlier
        // config, so the last registration wins.
        if (configs.containsKey(key)) {
            new StringBuilder("PJSIPAudioDevices duplicate configuration detected for ").append(key);
            Log2.error();
        }
        configs.put(key, deviceConfig);
    }

    /**
     * Both createKey overloads only forward to the matching DeviceKey constructor.
     */
    private static DeviceKey createKey(final String model, final String platform) {
        return new DeviceKey(model, platform);
    }

    private static DeviceKey createKey(final String model) {
        return new DeviceKey(model);
    }
}
