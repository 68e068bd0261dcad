// Stand-in for the WebRTC engine's SdpObserver (org.webrtc), which cannot be had here.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
