// Stand-in for the WebRTC engine's MediaStream (org.webrtc), which cannot be had here.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    /** A null track (no camera) is not added. */
    public boolean addTrack(MediaStreamTrack track) {
        // One method takes any track here and returns false without adding for null or an unknown
        // type, whereas the engine has separate audio and video overloads.
        if (track instanceof AudioTrack) {
            return audioTracks.add((AudioTrack) track);
        } else if (track instanceof VideoTrack) {
            return videoTracks.add((VideoTrack) track);
        }
        return false;
    }

    public boolean removeTrack(MediaStreamTrack track) {
        return audioTracks.remove(track) || videoTracks.remove(track);
    }

    public boolean hasVideoTrack() {
        return !videoTracks.isEmpty();
    }

    public AudioTrack getAudioTrack() {
        return audioTracks.isEmpty() ? null : audioTracks.getFirst();
    }

    public String label() {
        return label;
    }
}
