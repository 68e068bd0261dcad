// Stand-in for the WebRTC engine's SDP value class (org.webrtc fork with a call id), which cannot be had here.
package org.webrtc;

public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase();
        }
    }

    public final int callId;
    public final Type type;
    public final String description;

    public SessionDescription(int callId, Type type, String description) {
        this.callId = callId;
        this.type = type;
        this.description = description;
    }
}
