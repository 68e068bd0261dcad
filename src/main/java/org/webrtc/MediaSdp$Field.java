package org.webrtc;

/**
 * Selects the part of a media section that FilterBuilder edits.
 */
public enum MediaSdp$Field {
        RTPMAP,
        TRANSPORT,
        FMTP
    }
