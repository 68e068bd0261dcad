package com.jalvatra.media;

import com.jalvatra.media.audio.backend.AudioBackend;
import com.jalvatra.media.video.base.VideoBackend;

/**
 * Interface providing access to the audio and video backends.
 *
 */
public interface MediaProvider {
    /**
     * Never null with DefaultMediaProvider.
     */
    AudioBackend getAudioBackend();

    VideoBackend getVideoBackend();
}
