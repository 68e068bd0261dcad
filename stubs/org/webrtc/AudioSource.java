// Stand-in for the WebRTC engine's AudioSource (org.webrtc), which cannot be had here.
package org.webrtc;

/**
 * Empty here, unlike the engine's source, which wraps a native object.
 */
public class AudioSource {
}
