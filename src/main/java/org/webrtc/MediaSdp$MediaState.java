package org.webrtc;

/**
 * Taken from the last direction attribute seen. It stays null when none appears.
 */
public enum MediaSdp$MediaState {
        SENDRECV,
        SENDONLY,
        RECVONLY,
        INACTIVE
    }
