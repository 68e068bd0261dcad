/*
 * Static front end to the native SIP wrapper that keeps one stack and one account for the whole
 * process. initialize must run first. It installs PjsipListener, pushes proxy, STUN, ICE, TURN,
 * user agent and media security settings, and calls init and then main. The initialized flag is
 * set only if both return 0. configureAccount then creates or updates the account, stores its id
 * and caches the user, server, port and proxy. Calls, messages and presence reuse those cached
 * values. While not initialized, operations log a warning and return early, returning -1 where
 * they return an int. shutdown removes the accounts and releases the stack.
 */
package unique.packagename.service.sip;

import android.content.Context;
import android.os.Build;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.settings.TransportType;
import com.jalvatra.log.Log2;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.registration.DeviceId;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.util.DeviceUtils;

final public class PjsipManager {
	/**
	 * Cleared at the start of shutdown, so later calls are refused even if release fails.
	 */
	private static boolean initialized;
	
	/**
	 * -1 means no account. It is set from createOrModifyAccount, passed back into that call on the
	 * next configure, and reset to -1 when a removeAccount succeeds.
	 */
	private static int accountId = -1;

	/**
	 * Shared with PjsipListener, which needs it for every broadcast and for starting the call
	 * activity.
	 */
	protected static Context appContext;
	
	/**
	 * Reset to -1 by configureAccount, then overwritten by each registration callback.
	 */
	static int registrationState;
	
	/**
	 * Stays 0 until initialize runs, so URIs built before that get no transport parameters from
	 * getTransportParam.
	 */
	private static int transportMode;
	
	/**
	 * Filled by configureAccount and reused by getLocalUri. An empty proxy or auth user is stored
	 * as null.
	 */
	private static String sipServer, sipUser, outboundProxy, authUser;
	
	/**
	 * Copied onto destination URIs by makeCall, sendInfo and subscribePresence. makeCallToParking,
	 * sendMessage and transferCall keep the URI's own port.
	 */
	private static int port;
	
	public static void setContext(Context context) {
		appContext = context;
	}

	public static int createWrapper() {
		return PJSIPWrapper.create();
	}
	
	public synchronized static void initialize(Context sipContext)
			throws SipServiceException {

		SettingsProvider sipSettings = VippieApplication.getSettings();
		String sipValue, stunUri;
		
		int transport = sipSettings.getTransportMode();
		new StringBuilder("SipService: Transport mode: ").append(TransportType.transportName(transport));
		Log2.verbose();
		transportMode = transport;
		boolean srv = sipSettings.isSrvEnabled();

		// The same push flag is passed to init below.
		boolean isCloudEnabled = sipSettings.getPushNotifications();
		if (isCloudEnabled)
			VippieApplication.enableCloudService();

		String defaultProxyDomain = null;

		new StringBuilder("PJSIPManager.init: transport=").append(TransportType.transportName(transport))
				.append(" ,srvRecordsDomain=").append(defaultProxyDomain);
		Log2.debug();
		
		PJSIPWrapper.setListener(new PjsipListener());
		
		// The transport, SRV and push values above are read before load() runs; everything below
		// is read after it.
		sipSettings.load();
		
		sipValue = defaultProxyDomain;
		// A non-empty value gets a "sip:" prefix plus transport parameters, unless it already
		// starts with "sip:", in which case it is kept as is. For example, "host" with TCP becomes
		// "sip:host;lr;transport=tcp". An empty value becomes null.
		sipValue = !isEmpty(sipValue) ? (sipValue.startsWith("sip:") ? sipValue : "sip:" + sipValue + getTransportParam())
				: null;		
		Log2.debug();			
		PJSIPWrapper.setOutboundProxy(sipValue);

		sipValue = sipSettings.getStunServer();
		// Mode 1 uses the SIP server as the STUN value, mode 2 keeps the configured STUN server, and
		// any other mode disables STUN.
		switch (sipSettings.getStunMode()) {
		case 1:
			sipValue = sipSettings.getSipServer();
			break;
		case 2:
			break;
		default:
			sipValue = null;
			break;
		}
		// An empty server string becomes null, so the wrapper gets null for no STUN.
		stunUri = isEmpty(sipValue) ? null : sipValue;
		Log2.debug();
		PJSIPWrapper.setStunServer(stunUri);
		
		Log2.debug();
		// ICE is always on. TURN is pushed only when enabled; otherwise setTurnServer is never
		// called.
		PJSIPWrapper.setIceEnabled(true);
		
		boolean turnEnabled = sipSettings.isTurnEnabled();
		if(turnEnabled){
			String turnServer = sipSettings.getTurnServer();
			String turnRealm = sipSettings.getTurnRealm();
			String turnUsername = sipSettings.getTurnUsername();
			String turnPassword = sipSettings.getTurnPassword();
			
			String.format("PJSipManager.setTurnServer enabled=%b,turnServer=%s,realm=%s,username=%s,password=%s", 
					turnEnabled, turnServer, turnRealm, turnUsername, turnPassword);
			Log2.debug();
			PJSIPWrapper.setTurnServer(turnEnabled, turnServer, turnRealm, turnUsername, turnPassword);
		}
		
		sipValue = "Vox Dialer/" + DeviceUtils.getAppVersionName() +  " (Android " + Build.VERSION.RELEASE + ")" + Build.MODEL;
		Log2.debug();
		PJSIPWrapper.setUserAgent(sipValue);
		
		// Only mode 3 supplies a key, the absolute path of the settings data file, and that lookup
		// needs appContext. Any other value keeps the label "Unknown" and an empty key, but is
		// still passed to the wrapper unchanged.
		int mode = sipSettings.getSecurityMode();
		String modeStr = "Unknown";
		String key = "";

		switch (mode) {
		case 0:
			modeStr = "NONE";
			break;
			
		case 1:
			modeStr = "SRTP_OPTIONAL";
			break;
			
		case 2:
			modeStr = "SRTP_REQUIRED";
			break;
			
		case 3:
			modeStr = "ZRTP";
			key = sipSettings.getDataFile(appContext).getAbsolutePath();
			
			break;
		}
		
		String.format("PJSIPManager.security transport stream encription: %s, secureSignalMode: %d", modeStr, 1);
		Log2.debug();
		PJSIPWrapper.setTransportSecurity(mode, 1, key);
		
		int status = PJSIPWrapper.init(
				sipContext,
				transport,
				null, srv,
				isCloudEnabled, true);
		
		// On failure initialized stays false and the listener remains installed.
		if (status != 0) {
			throw new SipServiceException("PJSIPWrapper.init: " + status);
		}

		status = PJSIPWrapper.main();
		
		if (status != 0) {
			throw new SipServiceException("PJSIPWrapper.main(): " + status);
		}
		
		initialized = true;
	}


	public synchronized static void shutdown() throws SipServiceException {
		int status;
		if (!initialized) {
			Log2.verbose();
			return;
		}
		initialized = false;
		removeAccounts();
		status = PJSIPWrapper.release();
		// The listener is detached whether or not release succeeded; a nonzero status is reported
		// only after this.
		PJSIPWrapper.setListener(null);
		if (status != 0) {
			throw new SipServiceException("PJSIPWrapper.release(): " + status);
		}
	}

	/** Removes every account and keeps the stack, so running calls go on (a network change re-registers). */
	public synchronized static void removeAccounts() {
		int status;
		int allAccounts[];
		int id;
		allAccounts = PJSIPWrapper.getAccounts();
		// Negative ids are skipped. Any successful removal resets accountId to -1, whichever id
		// was removed.
		for (int i = 0, l = allAccounts.length; i < l; i++) {
			id = allAccounts[i];
			if (id < 0)
				continue;

			if ((status = PJSIPWrapper.removeAccount(id)) == 0) {
				accountId = -1;
				Log2.debug();
			}
			else {
				Log2.debug();
			}
		}
	}

	public synchronized static void register() {
		if (!initialized) {
			Log2.warning();
			return;
		}

		new StringBuilder("PJSIPManager register accound id:").append(accountId);
		Log2.debug();
		// Passes the stored id, which is -1 until configureAccount succeeds.
		PJSIPWrapper.registerAccount(accountId);
	}

	public synchronized static void configureAccount() throws SipServiceException {
		if (!initialized) {
			Log2.warning();
			return;
		}
		AccountSettings as = VippieApplication.getSettings();
		VippieApplication.reloadSettings();		

		String user = as.getUsername();
		String password = as.getPassword();
		String server = as.getSipServer();
		int accountPort = as.getSipPort();
		String authUserName = as.getAuthUserName();
		String proxy = as.getOutboundProxy();
		boolean allowContactRewrite = as.isContactRewriteAllowed();

		sipServer = server;
		sipUser = user;
		outboundProxy = proxy;
		authUser = authUserName;
		port = accountPort;

		// Empty strings become null so the wrapper sees no proxy and no separate auth user.
		if (isEmpty(outboundProxy)) {
			outboundProxy = null;
		}
		if (isEmpty(authUser)) {
			authUser = null;
		}
		
		// aor is built with an empty proxy, and the contact is that same string plus ";hide". Only
		// after that is the proxy set and the string rebuilt as proxyUri.
		SipUri uri = new SipUri(sipUser, sipServer, port, "", getTransportParam());
		String aor = uri.getUriString();
		String contactUri = uri.getUriString() + ";hide";
		uri.proxy = outboundProxy;
		String proxyUri = uri.getUriString();
		registrationState = -1;

		String instanceId = String.format("<urn:uuid:%s>", DeviceId.generateDeviceUuid());
        String.format("SIP createOrModifyAccount: from=%s reguri=%s instance=%s", proxyUri, aor, instanceId);
        Log2.debug();
		// Without a separate auth user, the SIP user name authenticates. The current accountId is
		// passed in as the last argument.
		accountId = PJSIPWrapper.createOrModifyAccount(proxyUri, aor, "*",
				authUser != null ? authUser : sipUser, password,
				contactUri, true, allowContactRewrite,
				false, instanceId, accountId);
		new StringBuilder("PJSIPManager createOrModifyAccount: id=").append(accountId);
		Log2.debug();
		
		// The negative id is already stored, so makeCall then fails with "Account not registered"
		// until a configure succeeds.
		if (accountId < 0) {
			throw new SipServiceException(
					"PJSIPWrapper.register(): accountId=" + accountId);
		}

	}

	public synchronized static void onNetworkChanged() {
		if (!initialized) {
			Log2.warning();
			return;
		}
		PJSIPWrapper.networkChanged(accountId);
	}
	public synchronized static void unregister() {
		if (!initialized) {
			Log2.warning();
			return;
		}
		PJSIPWrapper.unregisterAccount(accountId);
	}

	public synchronized static int makeCall(SipUri uri, boolean videoCall)
			throws SipServiceException {
		if (!initialized) {
			Log2.warning();
			return -1;
		}
		if (accountId < 0)
			throw new SipServiceException(
					"PJSIPWrapper.makeCall: Account not registered");
		int callId = -1;
		// These assignments change the caller's SipUri object; the stored port and current
		// transport parameters replace whatever it held.
		uri.port = port;
		uri.params = getTransportParam();
		String.format("PJSIPManager make call - uri: %s", uri);
		Log2.debug();

		// A negative call id from the wrapper is an error; any id of 0 or more is returned to the
		// caller.
		if ((callId = PJSIPWrapper.makeCall(accountId, uri.getUriString(), videoCall, false)) < 0) {
			throw new SipServiceException("PJSIPWrapper.makeCall: callId="
					+ callId);
		}
		return callId;
	}
	
	public synchronized static int makeCallToParking(SipUri uri, boolean videoCall, String header)
			throws SipServiceException {
		if (!initialized) {
			Log2.warning();
			return -1;
		}
		if (accountId < 0)
			throw new SipServiceException(
					"PJSIPWrapper.makeCall: Account not registered");
		int callId = -1;
		// Only the transport parameters are replaced; the URI keeps its own port, and the header
		// is passed through as given.
		uri.params = getTransportParam();
		String.format("PJSIPManager make call - uri: %s replaceHeader:%s", uri,header);
		Log2.debug();

		if ((callId = PJSIPWrapper.makeCallToParking(accountId, uri.getUriString(), videoCall, header)) < 0) {
			throw new SipServiceException("PJSIPWrapper.makeCall: callId="
					+ callId);
		}
		return callId;
	}



	public synchronized static void hangupCall(int callId)
			throws SipServiceException {
		if (!initialized) {
			Log2.warning();
			return;
		}
		// A negative call id is only logged; no hangup is attempted and nothing is thrown.
		if (callId < 0) {
			Log2.warning();
		} else {
			int status = PJSIPWrapper.hangupCall(callId);
			if (status != 0) {
				throw new SipServiceException("PJSIPWrapper.makeCall: status="
						+ status);
			}
			else Log2.warning();
		}
	}

	public synchronized static void answerCall(int callId, boolean isVideoCall) {			
		if (!initialized) {
			Log2.warning();
			return;
		}
		if (callId < 0) {
			Log2.warning();
		} else {
			answerCallWithStatus(callId, 200, isVideoCall);
		}
	}

	public synchronized static void rejectCall(int callId) {
		if (!initialized) {
			Log2.warning();
			return;
		}
		if (callId < 0) {
			Log2.warning();
		} else {
			// 486 is the SIP "Busy Here" response, so rejecting is an answer with a final error
			// status.
			answerCallWithStatus(callId, 486, false);
		}

	}

	private synchronized static void answerCallWithStatus(int callId,
			int statusCode, boolean isVideoCall) {
		if (!initialized) {
			Log2.warning();
			return;
		}

		// A failed answer or reject is only logged, unlike hangup, which throws.
		int status = PJSIPWrapper.answerCall(callId, statusCode, isVideoCall);
		if (status != 0) {
			new StringBuilder("PJSIPWrapper.answerCall: cannot answerCall on callId=").append(callId)
					.append(" status=").append(status);
			Log2.warning();
		}
	}

	/**
	 * Unlike most operations here, this method and the four after it are not synchronized.
	 */
	public static void setCallHold(int callId, boolean hold)
			throws SipServiceException {

		if (!initialized) {
			Log2.warning();
			return;
		}

		int status = PJSIPWrapper.setCallHold(callId, hold);
		if (status != 0) {
			throw new SipServiceException("PJSIPWrapper.setCallHold: status="
					+ status);
		}
	}

	public static void setCallReInvite(int callId) throws SipServiceException {
		if (!initialized) {
			Log2.warning();
			return;
		}

		int status = PJSIPWrapper.setCallReInvite(callId);
		if (status != 0) {
			throw new SipServiceException(
					"PJSIPWrapper.setCallReinvite: status=" + status);
		}
	}

	public static void transferCall(int callId, SipUri targetUri)
			throws SipServiceException {
		if (!initialized) {
			Log2.warning();
			return;
		}

		// Only the transport parameters are replaced; the target keeps its own port.
		targetUri.params = getTransportParam();

		int status = PJSIPWrapper.transferCall(callId, targetUri.getUriString());
		if (status != 0) {
			throw new SipServiceException("PJSIPWrapper.transferCall: status="
					+ status);
		}
	}
	
	public static void sendInfo(String content, SipUri destUri, String contentType, String tag) throws SipServiceException{
		
		if (!initialized) {
			Log2.warning();
			return;
		}
		
		// The From URI is rebuilt from the cached account fields on each send, including the
		// outbound proxy.
		SipUri fromUri = getLocalUri();
		String from = fromUri.getUriString();
		if(content.length() == 1)
			content += " ";  // a single-character body is padded with a space
		destUri.port = port;
		destUri.params = getTransportParam();
		String.format("PJSIPManager - send info - uri: %s from: %s callId: %smessage: %d char(s)", destUri, from, tag, content.length());
		Log2.debug();
		int status = PJSIPWrapper.sendInfo(accountId, content, destUri.getUriString(), from, contentType, tag);
		String.format("PJSIPWrapper send info - status: %d uri: %s", status, destUri);
		Log2.debug();
		if (status != 0) {
			throw new SipServiceException("PJSIPWrapper.sendInfo: status="
					+ status);
		}	
	}
	

	public static void sendMessage(String text, SipUri destUri, String contentType, String tag, String msgId) throws SipServiceException{
		if (!initialized) {
			Log2.warning();
			return;
		}
		
		SipUri fromUri = getLocalUri();
		String from = fromUri.getUriString();
		if(text.length() == 1)
			text += " ";  // a single-character body is padded with a space
		// Unlike sendInfo, the destination keeps its own port.
		destUri.params = getTransportParam();
		String.format("PJSIPManager - send message - uri: %s from: %s uri1: %s message: %d char(s) confirmationId: %s", 
				destUri, from, destUri, text!=null?text.length():-1, msgId);
		Log2.debug();
		int status = PJSIPWrapper.sendSMS(accountId, text, destUri.getUriString(), from, contentType, tag, msgId);
		String.format("PJSIPWrapper sendSMS - status: %d uri: %s", status, destUri);
		Log2.debug();
		if (status != 0) {
			throw new SipServiceException("PJSIPWrapper.sendMessage: status="
					+ status);
		}				
	}
	
	public synchronized static int publishPresence(int state, String extra) {
		if (!initialized) {
			Log2.warning();
			return -1;
		}
		// Returns the wrapper's status unchanged; -1 also means not initialized.
		return PJSIPWrapper.publishMyPresence(accountId, state, extra);
	}

	public synchronized static int subscribePresence(SipUri uri, boolean subscribe) {
		if (!initialized) {
			Log2.warning();
			return -1;
		}
		uri.port = port;
		uri.params = getTransportParam();
		String.format("PJSIPManager subscribe to presence:%s subscribe:%b", uri, subscribe);
		Log2.warning();
		// Subscription goes by URI alone and passes no account id.
		return PJSIPWrapper.subscribeForPresence(uri.getUriString(), subscribe);
	}
	
	private static SipUri getLocalUri(){
		return new SipUri(sipUser, sipServer, port, outboundProxy, getTransportParam());
	}

	private static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}
	
	public static int getAccountId() {
		return accountId;
	}
	
	/**
	 * Mode 1 gives ";lr;transport=tcp", mode 2 gives ";lr;transport=tls", and any other mode,
	 * including the initial 0, gives an empty string.
	 */
	private static String getTransportParam(){
		String tparam;
		
		switch (transportMode) {
		case 1:
			tparam = ";lr;transport=tcp";
			break;

		case 2:
			tparam = ";lr;transport=tls";
			break;

		default:
			tparam = "";
			break;

		}
		return tparam;
	}

	public synchronized static int rlmiSubscribe() {
		if (!initialized) {
			Log2.warning();
			return -1;
		}
		// The list request carries only the transport parameters; for mode 2 that is
		// ";lr;transport=tls".
		String listSettings = getTransportParam();
		String.format("PJSIPManager rlmi subscribe to presence list:%s", listSettings);
		Log2.warning();
		return PJSIPWrapper.rlmiSubscribeToList(accountId, listSettings);	
	}
	/**
	 * Czy PJSIP zainicjalizowany czyli czy mozna rejestrowac
	 */
    public synchronized static boolean isInitialized(){
        return initialized;
    }

    public static synchronized int rlmiUnsubscribe(final String aor) {
        if (!initialized) {
            Log2.warning();
            return -1;
        }
        return PJSIPWrapper.rlmiUnsubscribeFromList(accountId, aor);        
    }
}
