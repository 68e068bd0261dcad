/*
 * Receives SIP INFO bodies and sender URIs fanned out by SipMessagesManager.onSipInfo.
 */
package unique.packagename.sip;

import com.jalvatra.sip.SipUri;

public interface SipMessageListener {
	void onSipInfo(SipUri uri, String body);
}
