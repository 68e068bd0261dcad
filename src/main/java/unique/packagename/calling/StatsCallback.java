/*
 * Forwards each completed stats report array, unchanged, from the client's getStats request to the
 * call listener.
 */
package unique.packagename.calling;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

final class StatsCallback implements StatsObserver {

    final PeerConnectionClient owner;

    StatsCallback(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    @Override
    public final void onComplete(final StatsReport[] statsReports) {
        owner.events.onStatsReport(statsReports);
    }
}
