/*
 * Keeps only a reference to the DefaultMediaProvider that builds it from its own field
 * initializer.
 */
package com.jalvatra.media;

import com.jalvatra.media.video.base.VideoBackend;

/**
 * Implements {@linkplain VideoBackend}
 */
final class VideoBackendHolder implements VideoBackend {
    final DefaultMediaProvider mediaProvider;

    VideoBackendHolder(DefaultMediaProvider mediaProvider) {
        this.mediaProvider = mediaProvider;
    }
}
