/*
 * Callbacks arrive on the engine's thread. Successes are moved to the client's executor, where the
 * description's call id selects the connection. Failures go straight to reportError, with a prefix
 * naming which step failed.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Takes each local description the engine creates, sets it and hands it to the call screen, then
 * fires the connection's call state as an executor event.
 */
final class SDPObserver implements SdpObserver {

    final PeerConnectionClient owner;

    SDPObserver(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    @Override
    public void onCreateSuccess(final SessionDescription sdp) {
        owner.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnection connection = owner.getConnectionById(sdp.callId);
                // A description whose connection is gone, or one arriving after an error, is
                // dropped without any events.
                if (connection == null || owner.hasError) {
                    return;
                }
                connection.setLocalDescription(sdp);
                PeerConnection.CallState state = connection.getCallState();
                owner.events.onLocalSdpCreated(connection.getCallId(), state, sdp);
                if (state == PeerConnection.CallState.LOCAL_HOLD) {
                    // held is true when the description lacks a=sendrecv, for example when it says
                    // a=sendonly or a=inactive.
                    owner.events.onSessionStateChanged(true, connection.getCallId(), !sdp.description.contains("a=sendrecv"));
                }
                // Fired last, after the description is set and the screen has been told, keyed by
                // the call state's enum name.
                owner.executor.notifyEvent(state.name());
            }
        });
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        owner.reportError("createSDP error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        owner.reportError("setSDP error: " + error);
    }
}
