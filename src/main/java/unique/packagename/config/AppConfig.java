package unique.packagename.config;

import org.webrtc.PeerConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Build-time configuration of this app.
 */
public final class AppConfig {
	/**
	 * Share channels offered on the tell-a-friend screen: 0 SMS, 1 mail, 2 Facebook, 3 Twitter.
	 */
	public static final int[] featureCodes = {0, 1, 2, 3};

	/**
	 * ICE servers added to the STUN server of the settings; none are configured.
	 */
	public static final List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
}
