/*
 * Keeps only a reference to the DefaultMediaProvider that builds it from its own field
 * initializer.
 */
package com.jalvatra.media;

import com.jalvatra.media.audio.backend.AudioBackend;

/**
 * Implements {@linkplain AudioBackend}
 */
final class AudioBackendHolder implements AudioBackend {
    final DefaultMediaProvider mediaProvider;

    AudioBackendHolder(DefaultMediaProvider mediaProvider) {
        this.mediaProvider = mediaProvider;
    }
}
