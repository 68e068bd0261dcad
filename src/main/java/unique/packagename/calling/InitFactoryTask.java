/*
 * Prepares the WebRTC Android globals and the connection factory on the executor thread;
 * CreatePeerConnectionTask needs this factory. It clears any error flag left from an earlier
 * session, and applies factoryOptions only when they were set.
 */
package unique.packagename.calling;

import android.content.Context;

final class InitFactoryTask implements Runnable {

    final PeerConnectionClient owner;
    final Context context;

    InitFactoryTask(PeerConnectionClient peerConnectionClient, Context context) {
        this.owner = peerConnectionClient;
        this.context = context;
    }

    @Override
    public final void run() {
        owner.hasError = false;
        org.webrtc.PeerConnectionFactory.initializeFieldTrials(null);
        // A failure is only reported to the listener; the factory is still created afterwards.
        if (!org.webrtc.PeerConnectionFactory.initializeAndroidGlobals(context, true, true, true)) {
            owner.events.onError("Failed to initializeAndroidGlobals");
        }
        owner.factory = new org.webrtc.PeerConnectionFactory();
        if (owner.factoryOptions != null) {
            new StringBuilder("Factory networkIgnoreMask option: ").append(owner.factoryOptions.networkIgnoreMask);
            owner.factory.setOptions(owner.factoryOptions);
        }
    }
}
