/*
 * Holds a fixed noise suppression level of 40, dereverb level 0.8 and decay 0.6; nothing in the
 * class changes them, and toString reports them.
 */
package com.jalvatra.media.audio;

public final class NoiseSuppressionConfig {
    public final String toString() {
        return String.format(
                "NoiseSuppression:%d DereverbLevel:%f DereverbDecay:%f",
                noiseSuppressionLevel,
                dereverbLevel,
                dereverbDecay);
    }

    private int noiseSuppressionLevel = 40;
    private float dereverbLevel = 0.8f;
    private float dereverbDecay = 0.6f;
}
