/*
 * Builds one audio and one video holder per provider, each pointing back at it, and hands them out
 * through getters synchronized on the provider instance.
 */
package com.jalvatra.media;

import com.jalvatra.media.audio.backend.AudioBackend;
import com.jalvatra.media.video.base.VideoBackend;

public final class DefaultMediaProvider implements MediaProvider {

    @Override
    public synchronized AudioBackend getAudioBackend() {
        return this.audioBackend;
    }

    @Override
    public synchronized VideoBackend getVideoBackend() {
        return this.videoBackend;
    }

    AudioBackend audioBackend = new AudioBackendHolder(this);
    VideoBackend videoBackend = new VideoBackendHolder(this);
}
