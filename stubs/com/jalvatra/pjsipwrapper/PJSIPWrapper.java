// Stand-in for the native PJSIP wrapper library and the SIP server behind it (neither can be had on
// the JVM): keeps accounts and calls, answers registrations (200, or the code a test sets for wrong
// credentials), hands out call ids and reports call states, confirms sent MESSAGEs (refuses one to a
// target with no host or an empty user), and lets a test or the start inject an incoming call, MESSAGE, INFO,
// MWI or presence.
package com.jalvatra.pjsipwrapper;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PJSIPWrapper {

	private static PJSIPWrapperListener listener;
	private static boolean running;
	private static int nextAccountId;
	private static int nextCallId;
	private static final Map<Integer, String> accounts = new HashMap<Integer, String>();
	private static final Map<Integer, Integer> callStates = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> offers = new HashMap<Integer, String>();

	/** The code the server answers REGISTER with; a test sets e.g. 403 for wrong credentials. */
	public static volatile int registrationCode = 200;
	/** Whether the far end answers outgoing calls. */
	public static volatile boolean answerCalls = true;
	/** Each MESSAGE sent: {to, contentType, body}. */
	public static final List<String[]> sentMessages = new ArrayList<String[]>();
	/** Each INFO sent: {to, contentType, body}. */
	public static final List<String[]> sentInfos = new ArrayList<String[]>();
	public static volatile String publishedPresence;
	/** Each own presence published: "status:text". */
	public static final List<String> publishedPresences = new ArrayList<String>();
	/** The presence list the account subscribed to (its address of record), null when none. */
	public static volatile String presenceList;
	/** How many times the account ended its list subscription. */
	public static volatile int presenceListsEnded;
	public static volatile String lastTransferTarget;

	private PJSIPWrapper() {
	}

	public static int create() {
		return 0;
	}

	public static synchronized void setListener(PJSIPWrapperListener l) {
		listener = l;
	}

	private static synchronized PJSIPWrapperListener listener() {
		return listener;
	}

	public static void setOutboundProxy(String proxy) {
	}

	public static void setStunServer(String stun) {
	}

	public static void setIceEnabled(boolean enabled) {
	}

	public static void setTurnServer(boolean enabled, String server, String realm, String user, String password) {
	}

	public static void setUserAgent(String userAgent) {
	}

	public static void setTransportSecurity(int mode, int signalling, String key) {
	}

	public static synchronized int init(Context context, int transport, String srvDomain, boolean srv, boolean cloud,
			boolean ice) {
		running = true;
		return 0;
	}

	public static synchronized int main() {
		return running ? 0 : -1;
	}

	public static synchronized int release() {
		running = false;
		presenceList = null;
		accounts.clear();
		callStates.clear();
		offers.clear();
		return 0;
	}

	public static synchronized int[] getAccounts() {
		int[] ids = new int[accounts.size()];
		int i = 0;
		for (Integer id : accounts.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	public static synchronized int removeAccount(int accountId) {
		return accounts.remove(accountId) != null ? 0 : -1;
	}

	/** The last account the app configured: {address of record, auth user, password}. */
	public static volatile String[] account;

	public static synchronized int createOrModifyAccount(String proxyUri, String aor, String realm, String user,
			String password, String contact, boolean b1, boolean allowContactRewrite, boolean b2, String instanceId,
			int accountId) {
		if (!running) {
			return -1;
		}
		int id = accounts.containsKey(accountId) ? accountId : nextAccountId++;
		accounts.put(id, aor);
		account = new String[]{aor, user, password};
		return id;
	}

	public static void registerAccount(int accountId) {
		int code = registrationCode;
		if (!hasAccount(accountId)) {
			code = 404;
		}
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onRegistrationStateChanged(code, code == 200 ? "OK" : "Forbidden");
		}
	}

	public static void unregisterAccount(int accountId) {
		PJSIPWrapperListener l = listener();
		if (hasAccount(accountId) && l != null) {
			l.onRegistrationStateChanged(0, "Unregistered");
		}
	}

	public static void networkChanged(int accountId) {
		registerAccount(accountId);
	}

	private static synchronized boolean hasAccount(int accountId) {
		return running && accounts.containsKey(accountId);
	}

	private static synchronized int newCall(int state) {
		int id = nextCallId++;
		callStates.put(id, state);
		return id;
	}

	private static void report(int callId, int state, int code, String text) {
		synchronized (PJSIPWrapper.class) {
			if (state == 6) {
				callStates.remove(callId);
				offers.remove(callId);
			} else {
				callStates.put(callId, state);
			}
		}
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onCallStateChanged(callId, state, code, text);
		}
	}

	private static synchronized boolean hasCall(int callId) {
		return callStates.containsKey(callId);
	}

	/** CALLING, then EARLY (180) and CONFIRMED (200) when the far end answers. */
	public static int makeCall(int accountId, String uri, boolean video, boolean b) {
		if (!hasAccount(accountId)) {
			return -1;
		}
		int id = newCall(1);
		lastCallUri = uri;
		// The INVITE carries the call screen's local SDP, pulled as the native layer does.
		final Object client = upCall(null, "getClient");
		final String offer = localSdp(client);
		if (offer != null) {
			synchronized (PJSIPWrapper.class) {
				inviteSdp.put(id, offer);
			}
		}
		report(id, 1, 0, "CALLING");
		report(id, 3, 180, "Ringing");
		if (answerCalls && offer == null) {
			report(id, 5, 200, "OK");
		} else if (answerCalls) {
			final int callId = id;
			// The 200 OK comes back over the network: its answer SDP goes to the client once it
			// knows the call under this id, then the call is confirmed.
			new Thread(new Runnable() {
				public void run() {
					String answer = answerTo(inviteSdp.get(callId));
					for (int i = 0; i < 250 && !Boolean.TRUE.equals(upCall(client, "setRemoteSdp", callId, answer, 2)); i++) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							return;
						}
					}
					report(callId, 5, 200, "OK");
				}
			}).start();
		}
		return id;
	}

	/** Each outgoing call's URI and the local SDP its INVITE carried, by call id. */
	public static volatile String lastCallUri;
	public static volatile String lastCallHeader;
	public static final Map<Integer, String> inviteSdp = new HashMap<Integer, String>();

	/** The far end's answer: the offer's media back from another origin, taking the active DTLS role. */
	public static String answerTo(String offer) {
		return offer.replaceFirst("o=- \\S+ \\S+", "o=- 777" + nextCallId + " 1").replace("a=setup:actpass", "a=setup:active");
	}

	/** The call screen's newest local SDP text, pulled from its SIP client as the native layer does; null without one. */
	private static String localSdp(Object client) {
		Object sdp = client != null ? upCall(client, "getLocalSdp") : null;
		return sdp != null ? ((org.webrtc.SessionDescriptionParser) sdp).getModifiedSdp() : null;
	}

	/** The native layer calls back into the call screen's SIP client (JNI reaches its private members). */
	private static Object upCall(Object client, String name, Object... args) {
		try {
			for (java.lang.reflect.Method m : Class.forName("com.jalvatra.calling.SipRTCClient").getDeclaredMethods()) {
				if (m.getName().equals(name)) {
					m.setAccessible(true);
					return m.invoke(client, args);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	public static int makeCallToParking(int accountId, String uri, boolean video, String header) {
		lastCallHeader = header;
		return makeCall(accountId, uri, video, false);
	}

	public static int hangupCall(int callId) {
		if (!hasCall(callId)) {
			return -1;
		}
		report(callId, 6, 200, "Normal call clearing");
		return 0;
	}

	/** 200 confirms an incoming call; any other code declines it. */
	public static int answerCall(int callId, int code, boolean video) {
		if (!hasCall(callId)) {
			return -1;
		}
		if (code == 200) {
			report(callId, 5, 200, "OK");
		} else {
			report(callId, 6, code, "Declined");
		}
		return 0;
	}

	public static int setCallHold(int callId, boolean hold) {
		return hasCall(callId) ? 0 : -1;
	}

	/** The re-INVITE carries the call screen's newest local SDP, kept by call id. */
	public static int setCallReInvite(int callId) {
		if (!hasCall(callId)) {
			return -1;
		}
		String offer = localSdp(upCall(null, "getClient"));
		synchronized (PJSIPWrapper.class) {
			reInviteSdp.put(callId, offer);
		}
		return 0;
	}

	public static final Map<Integer, String> reInviteSdp = new HashMap<Integer, String>();

	/** The far end accepts the REFER and leaves the call. */
	public static int transferCall(int callId, String target) {
		if (!hasCall(callId)) {
			return -1;
		}
		lastTransferTarget = target;
		report(callId, 6, 200, "Transferred");
		return 0;
	}

	public static int sendInfo(int accountId, String content, String dest, String from, String contentType,
			String tag) {
		if (!hasAccount(accountId)) {
			return -1;
		}
		synchronized (PJSIPWrapper.class) {
			sentInfos.add(new String[] { dest, contentType, content });
		}
		return 0;
	}

	/** Sends a MESSAGE; the server confirms it with 200. A target with no host, or an empty user before its @, is refused (an error, no 200), as a SIP stack does. */
	public static int sendSMS(int accountId, String text, String dest, String from, String contentType, String tag,
			String msgId) {
		String target = dest.replaceFirst("^sips?:", "").split(";")[0];
		if (!hasAccount(accountId) || target.isEmpty() || target.startsWith("@") || target.endsWith("@")) {
			return -1;
		}
		synchronized (PJSIPWrapper.class) {
			sentMessages.add(new String[] { dest, contentType, text });
		}
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onMessageSendStatus(dest, msgId, 200);
		}
		return 0;
	}

	public static int publishMyPresence(int accountId, int status, String text) {
		if (!hasAccount(accountId)) {
			return -1;
		}
		publishedPresence = status + ":" + text;
		synchronized (PJSIPWrapper.class) {
			publishedPresences.add(publishedPresence);
		}
		return 0;
	}

	public static int subscribeForPresence(String uri, boolean subscribe) {
		return running ? 0 : -1;
	}

	public static synchronized int rlmiSubscribeToList(int accountId, String params) {
		if (!hasAccount(accountId)) {
			return -1;
		}
		presenceList = accounts.get(accountId);
		return 0;
	}

	/** The server ends the subscription of the account's own list only: aor must name the account. */
	public static synchronized int rlmiUnsubscribeFromList(int accountId, String aor) {
		if (!hasAccount(accountId) || !accounts.get(accountId).startsWith(aor)) {
			return -1;
		}
		presenceList = null;
		presenceListsEnded++;
		return 0;
	}

	/** The offer SDP of an injected incoming call, for the call screen that answers it. */
	public static synchronized String getOffer(int callId) {
		return offers.get(callId);
	}

	/** Calls whose answer SDP the call screen made ready (native PJSIP then sends it in the 200 OK). */
	public static final List<Integer> answersReady = new ArrayList<Integer>();

	public static synchronized void onLocalAnswerReady(int callId) {
		answersReady.add(callId);
	}

	public static boolean isCallAllowed(int callId) {
		return hasCall(callId);
	}

	// Hooks for a test or the start: what the SIP server would send.

	public static int injectIncomingCall(String fromUri, boolean video, String offerSdp) {
		int id = newCall(2);
		synchronized (PJSIPWrapper.class) {
			if (offerSdp != null) {
				offers.put(id, offerSdp);
			}
		}
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onIncomingCall(id, fromUri, video);
		}
		return id;
	}

	/** The far end hangs up. */
	public static void injectRemoteHangup(int callId) {
		if (hasCall(callId)) {
			report(callId, 6, 200, "BYE");
		}
	}

	public static void injectMessage(String from, String contentType, String body, String messageId) {
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onMessageReceived(from, contentType, body, messageId);
		}
	}

	public static void injectInfo(String from, String body) {
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onSipInfo(from, body);
		}
	}

	public static void injectMwi(String body) {
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onMwi(body);
		}
	}

	public static void injectPresence(String uri, int status, String text) {
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onPresence(uri, status, text);
		}
	}

	public static void injectPresenceNotify(String body, String from) {
		PJSIPWrapperListener l = listener();
		if (l != null) {
			l.onPresenceNotify(body, from);
		}
	}
}
