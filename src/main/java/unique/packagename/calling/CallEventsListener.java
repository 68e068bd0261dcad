/*
 * Call state, video and speaker changes pushed into a call fragment so it can reflect them.
 */
package unique.packagename.calling;

/**
 * Call changes shown by a call fragment.
 */
public interface CallEventsListener {

    void onCallStateChanged(int callId, int state);

    void onVideoChanged(boolean enabled, boolean remotelyChanged);

    void onSpeakerChanged(boolean enabled);
}
