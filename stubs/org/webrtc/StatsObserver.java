// Stand-in for the WebRTC engine's StatsObserver (org.webrtc), which cannot be had here.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
