/*
 * Bridges the WebRTC call screen to the SIP stack by posting nearly every call operation as a task
 * on a shared SIP executor. Each task looks the call up in a CallRegistry keyed by call id and
 * acts on it as an AbstractSipCall. Two broadcast receivers feed call-state changes and SIP INFO
 * media messages back through the same executor into the registry and listener. notifyCallReady
 * builds ICE servers from settings, fetches the native offer for direction-0 calls and hands an
 * RtcConfig to the listener. setLocalDescription filters offers and wakes one thread waiting on
 * sdpLock, and per-origin version maps stop the same SDP version from being passed on twice.
 */
package com.jalvatra.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

import unique.packagename.VippieApplication;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecPreferences;
import unique.packagename.codec.CodecType;
import unique.packagename.service.SipExecutorProvider;
import unique.packagename.service.SipService;
import unique.packagename.service.SipServiceExecutor;
import unique.packagename.service.SipServiceTask;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.sip.ParkingSipCall;
import unique.packagename.util.DeviceUtils;

public class SipRTCClient implements CallManager {

    private final static String TAG = "SipRTCClient";

    /**
     * Set to this instance by notifyCallReady and cleared by releaseAll; it is read only through
     * getClient.
     */
    private static SipRTCClient currentClient;

    /**
     * Shared between executor threads and setLocalDescription callers. sdpLock is used only for
     * wait and notify hand-off.
     */
    SessionDescriptionParser localSdp;
    final Object sdpLock = new Object();
    /**
     * Last origin version handed out by getLocalSdp for each SDP origin id. A missing id counts as
     * -1, so any first version of 0 or more is treated as new.
     */
    private Map<String, Long> localOriginVersions = new HashMap<String, Long>();
    /**
     * Last remote origin version per origin id, filled by setRemoteSdp and by notifyCallReady when
     * it parses the native offer. A later setRemoteSdp carrying that same origin and version is
     * then skipped.
     */
    private Map<String, Long> remoteOriginVersions = new HashMap<String, Long>();

    Context context;
    /**
     * Reads id, state and status on the receiver thread, then applies them to the registry inside
     * an executor task, like the other call operations.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Bundle.getInt returns 0 for a missing key, so a broadcast without these extras is
            // handled as call id 0, state 0 and status 0.
            final int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
            final int callState = intent.getExtras().getInt("EXTRA_CALLSTATE");
            final int status = intent.getExtras().getInt("EXTRA_STATUS");
            String statusInfo = intent.getExtras().getString("EXTRA_STATUS_INFO");
            Log.i(TAG, "CallstateReceiver: " + "id=" + callId + " state=" + callState + " status=" + status + " "
                    + statusInfo);
            sipExecutor.execute(new SipServiceTask() {

                @Override
                public void run(SipService service) {
                    SipCall call = callManager.callsById.get(callId);
                    if (call != null) {
                        call.setState(callState);
                        call.setErrorCode(status);
                        // The last argument is true while more than one call is registered; it is
                        // computed before a disconnected call is removed.
                        callManager.listener.onCallStateChanged(call, callState, callManager.callsById.size() > 1);
                        // state 6: call disconnected, drop it from the registry
                        if (6 == callState) {
                            callManager.callsById.remove(Integer.valueOf(callId));
                            callManager.listener.onCallRemoved(call);
                        }
                    } else {
                        Log.w(TAG, "Call not found id:" + callId);
                    }
                }
            });
        }
    };
    /**
     * Handles SIP INFO messages whose body is JSON. Only a "video/stream" content type changes
     * state: it sets the VIDEO_ACCEPTED flag for the sender's URI. A body that fails to parse, or
     * lacks either key, ends in the logged JSONException and changes nothing.
     */
    private BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final SipUri uri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
            final String body = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
            Log.i(TAG, "MediaStateReceiver uri=" + uri + " body=" + body);

            sipExecutor.execute(new SipServiceTask() {

                @Override
                public void run(SipService service) {
                    try {
                        JSONObject json = new JSONObject(body);
                        if ("video/stream".equals(json.getString("Content-Type"))) {
                            boolean isMediaStreamTrackEnable = json.getBoolean("isMediaStreamTrackEnable");
                            callManager.setCallFlag(uri, RequestType.VIDEO_ACCEPTED, isMediaStreamTrackEnable);

                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "Cannot parse json media state changes");
                    }

                }
            });

        }
    };


    /**
     * Registry of live calls keyed by call id. Its callsById map is also read directly on the
     * caller's thread by getCallUris, getCallIds and setRemoteSdp.
     */
    CallRegistry callManager;
    CallListener listener;

    /**
     * Taken once from SipExecutorProvider; every task it runs receives the SipService.
     */
    final SipServiceExecutor sipExecutor;

    /**
     * The two receivers registered here stay active until releaseAll unregisters them.
     */
    public SipRTCClient(Context context, CallListener listener) {
        this.context = context;
        this.listener = listener;
        sipExecutor = SipExecutorProvider.getExecutor();
        registerLocalReceiver(context, callStateReceiver, new IntentFilter("com.northeastvoip.ocy.CALLSTATE_CHANGED"));
        registerLocalReceiver(context, mediaStateReceiver, new IntentFilter("com.northeastvoip.ocy.SIP_INFO_MSG"));
        callManager = new CallRegistry(listener);
    }

    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
     * cannot deliver these broadcasts to it; older versions have no such flag.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private final static int INCOMING_DIRECTION = 0;

    @Override
    public void placeCall(final int callId, final SipUri uri, final int direction, final boolean videoRequested) {
        sipExecutor.execute(new SipServiceTask() {
            @Override
            public void run(SipService service) {
                // Calls in other directions are always placed. Incoming calls need native approval,
                // and a refusal resets the listener instead.
                if (direction != INCOMING_DIRECTION || isCallAllowed(callId)) {
                    // The call is added to the registry before notifyCallReady, so later tasks
                    // keyed by callId can find it.
                    PjSipCall call = new PjSipCall(service, callId, uri, direction, videoRequested);
                    callManager.addCall(call);
                    notifyCallReady(call);
                } else {
                    listener.onReset();
                }
            }
        });
    }

    @Override
    public void startCall(final SipUri uri, final boolean videoCall, final String dialogId) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                // A ParkingSipCall is built from the dialog id and registered without the native
                // approval step that placeCall applies to incoming calls.
                SipCall call = new ParkingSipCall(service, uri, dialogId, videoCall);
                callManager.addCall(call);
                notifyCallReady(call);

            }
        });
    }

    /**
     * Runs on the executor thread. isTcp is true for every direction other than 0, and only
     * direction-0 calls fetch the native offer. Example: direction 0 gives isTcp false and an
     * offer lookup; direction 1 gives isTcp true and no remote SDP.
     */
    protected void notifyCallReady(SipCall call) {
        currentClient = this;
        boolean isTcp = call.getDirection() != 0;

        final List<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
        SettingsProvider settings = VippieApplication.getSettings();
        // With TURN enabled, the list holds only one TURN server over TCP with the stored
        // credentials, e.g. host "h" gives "turn:h?transport=tcp". Otherwise it holds a STUN
        // server over UDP plus any servers in DeviceUtils.iceServers.
        if (settings.isTurnEnabled()) {
            String username = settings.getTurnUsername();
            String password = settings.getTurnPassword();
            String host = settings.getTurnServer();

            iceServers.add(new PeerConnection.IceServer(String.format("turn:%s?transport=tcp",
                            host), username, password)
            );
        } else {
            iceServers.add(new PeerConnection.IceServer(String.format("stun:%s?transport=udp",
                            settings.getStunServer()))
            );
            if (!DeviceUtils.iceServers.isEmpty()) {
                iceServers.addAll(DeviceUtils.iceServers);
            }
        }

        SessionDescriptionParser localRemoteSdp = null;
        if(!isTcp){
            int callId = call.getCallId();
            Log.d(TAG, "onIncomingUiConnected for callId:" + callId);
            // A null answer leaves localRemoteSdp null, so the config carries no remote
            // description.
            String answerSdp = onIncomingUiConnected(callId);
            if (answerSdp != null) {
                localRemoteSdp = SessionDescriptionParser.parseSdp(answerSdp);
                // The native text is marked as an OFFER and its origin version recorded, so the
                // same version arriving through setRemoteSdp is not handed to the listener again.
                localRemoteSdp.setType(SessionDescription.Type.OFFER);
                remoteOriginVersions.put(localRemoteSdp.getOriginId(), localRemoteSdp.getOriginVersion());
            }
        }
        RtcConfig config = new RtcConfig(iceServers, isTcp, call.getDirection(), call.getCallId(), call.isVideoRequested(), localRemoteSdp);
        listener.onConfigReady(config);
    }

    @Override
    public void releaseAll() {
        // Receivers are removed at once and currentClient is cleared before the queued hang-up
        // task runs on the executor.
        context.unregisterReceiver(callStateReceiver);
        context.unregisterReceiver(mediaStateReceiver);
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                // Only calls not yet disconnected are hung up; the registry itself is not cleared
                // here.
                for( SipCall sipCall: callManager.callsById.values() ){
                    if( !sipCall.isDisconnected() ) {
                        ((AbstractSipCall) sipCall).hangup();
                    }
                }

            }
        });
        currentClient = null;
    }

    private static SipRTCClient getClient(){
        return currentClient;
    }

    private SessionDescriptionParser getLocalSdp(){
        // Returns localSdp immediately when its origin version is newer than the last one returned
        // for that origin. Example: version 2 was returned before and localSdp is still at 2, so
        // the thread waits. If setLocalDescription stores version 3 meanwhile, 3 is recorded and
        // returned. With no local description at all it returns null without waiting.
        if (localSdp != null) {
            Long local = localOriginVersions.get(localSdp.getOriginId());
            if(local == null) {
                local = -1L;
            }
            if (localSdp.getOriginVersion() > local) {
                localOriginVersions.put(localSdp.getOriginId(), localSdp.getOriginVersion());
                return localSdp;
            } else {
                // The current description has already been handed out. Wait up to 3 s for
                // setLocalDescription or wakeSdpWaiter to notify. After that the description is
                // recorded and returned whether or not it changed.
                synchronized (sdpLock) {
                    try {
                        sdpLock.wait(3000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "", e);
                    }
                    localOriginVersions.put(localSdp.getOriginId(), localSdp.getOriginVersion());
                    return localSdp;
                }
            }
        }
        return null;
    }

    private boolean setRemoteSdp(int callId, String sdpDescription, int sdpType){
        // Returns false for an unknown call id. It returns true without calling the listener when
        // the version is not newer than the recorded one; otherwise it returns the listener's
        // result. Example: origin "X" at version 5 is recorded, so another 5 is skipped and 6 is
        // passed on.
        if (!callManager.callsById.containsKey(callId)) {
            Log.w(TAG, "setRemoteSdp call do not exist. Skip sdp for callId:" + callId);
            return false;
        } else {
            SessionDescriptionParser description = SessionDescriptionParser.parseSdp(sdpDescription);
            Long current = remoteOriginVersions.get(description.getOriginId());
            if(current == null) {
                current = -1L;
            }
            if (description.getOriginVersion() > current) {
                remoteOriginVersions.put(description.getOriginId(), description.getOriginVersion());

                // sdpType 1 maps to PRANSWER and 2 to ANSWER; any other value keeps OFFER.
                SessionDescription.Type type = SessionDescription.Type.OFFER;
                switch (sdpType) {
                    case 1: {
                        type = SessionDescription.Type.PRANSWER;
                        break;
                    }
                    case 2: {
                        type = SessionDescription.Type.ANSWER;
                        break;
                    }
                }
                description.setType(type);
                description.setCallId(callId);
                return listener.handleSdp(callId, description);
            } else {
                return true;
            }
        }
    }

    @Override
    public void notifyLocalAnswerReady(final int callId) {
        sipExecutor.execute(new SipServiceTask() {
            public void run(SipService service) {
                // The native side is told only while the call is still in the registry; otherwise
                // the notice is dropped.
                if( callManager.getCallById(callId) != null ) {
                    onLocalAnswerReady(callId);
                }
            }
        });
    }

    @Override
    public void answerCall(final int callId, final boolean withVideo) {
        sipExecutor.execute(new SipServiceTask() {
            @Override
            public void run(SipService service) {
                SipCall call = callManager.getCallById(callId);
                if (call != null) {
                    int oldCallId = call.getCallId();
                    int newId;
                    if (withVideo) {
                        newId = ((AbstractSipCall)call).accept(true);
                    } else {
                        newId = ((AbstractSipCall)call).accept(false);
                    }
                    // accept can return a different id from the stack. The registry entry is then
                    // re-keyed so that later lookups under newId find the call.
                    if (oldCallId != newId) {
                        callManager.relocateCallId(callId, newId);
                    }
                }
            }
        });
    }

    @Override
    public void answerWithLocalSdp(final int callId, final boolean withVideo) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                // The local description may not have arrived yet. Wait up to 3 s for
                // setLocalDescription, then give up with a toast if it is still null.
                if (localSdp == null) {
                    synchronized (sdpLock) {
                        try {
                            sdpLock.wait(3000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "", e);
                        }
                        if (localSdp == null) {
                            // The executor thread has no looper: the toast is shown from the main one.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "Cannot accept call!", Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                    }
                }

                // A media port of 0 in SDP declines that stream, so the video line is disabled
                // here when withVideo is false.
                if (localSdp.getVideoSdp() != null && !withVideo) {
                    localSdp.getVideoSdp().setPort(0);
                }
                // answerCall queues a further executor task and does not accept inline.
                answerCall(callId, withVideo);
            }
        });

    }

    @Override
    public boolean isHeld(final int callId) {
          // Reads the registry on the caller's thread, not on the executor, and the id must belong
          // to a registered call because the lookup result is used directly.
          return callManager.getCallById(callId).isHeld();
    }

    @Override
    public int getCallState(final int callId) {
        // Same as isHeld: a direct registry read on the caller's thread for a registered id.
        return callManager.getCallById(callId).getState();
    }

    @Override
    public void setLocalDescription(int callId, SessionDescription description) {
        SessionDescription.Type type = description.type;
        SessionDescriptionParser sdp = SessionDescriptionParser.parseSdp(description.description);

        // Only offers are filtered; descriptions of other types are stored exactly as parsed.
        if (SessionDescription.Type.OFFER.equals(type)) {
            SessionDescriptionParser.FilterBuilder builder = sdp.getFilterBuilder();
            SipCall call = callManager.getCallById(callId);
            // When the remote URI uses TCP transport, the candidate, ice-ufrag and ice-pwd
            // attributes are filtered out of the offer.
            boolean isTcp = call != null && call.getRemoteUri().isTcpTransport();
            if (isTcp) {
                builder.addFilterOutAttr("candidate");
                builder.addFilterOutAttr("ice-ufrag");
                builder.addFilterOutAttr("ice-pwd");
            }

            CodecPreferences pref = new CodecPreferences();
            // Codecs already sorted in preferences are used as they are; otherwise they are loaded
            // from the context.
            List<Codec> codecs = pref.sortedCodecs == null ? pref.loadCodecs(context) : pref.sortedCodecs;
            List<String> audioCodecs = new ArrayList<String>();
            List<String> videoCodecs = new ArrayList<String>();
            // Enabled codecs keep their preference order with lower-cased names, one list per
            // media type, and each list sets the codec order of its filter.
            for (Codec c : codecs) {
                if (CodecType.AUDIO.equals(c.getType())) {
                    if(c.isEnable()){
                        audioCodecs.add(c.name().toLowerCase());
                    }
                } else if (CodecType.VIDEO.equals(c.getType()) && c.isEnable()) {
                    videoCodecs.add(c.name().toLowerCase());
                }
            }
            if (builder.getAudioFilter() != null) {
                builder.getAudioFilter().setFilterCodecOrder(audioCodecs);
            }
            if (builder.getVideoFilter() != null) {
                builder.getVideoFilter().setFilterCodecOrder(videoCodecs);
            }
            builder.build();
        }
        // Publish the new description before notifying, so a thread woken in getLocalSdp or
        // answerWithLocalSdp sees it. notify wakes only one waiter.
        localSdp = sdp;
        synchronized (sdpLock) {
            sdpLock.notify();
        }
    }

    @Override
    public void wakeSdpWaiter() {
        synchronized (sdpLock) {
            sdpLock.notify();
        }
    }

    @Override
    public void makeCall(final int callId) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                SipCall call = callManager.getCallById(callId);
                if( call != null ) {
                    try {
                        // Unlike answerCall, the registry is re-keyed with the returned id even
                        // when it is unchanged. On SipException the error is logged and the call
                        // stays under its old id.
                        int newId = ((AbstractSipCall)call).makeCall();
                        callManager.relocateCallId(callId, newId);
                    } catch (SipException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        });
    }

    @Override
    public void toggleHold(final int callId) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                SipCall call = callManager.getCallById(callId);
                if( call != null ) {
                    try {
                        ((AbstractSipCall)call).setHeld(!call.isHeld());
                    } catch (SipException e) {
                        Log.w(TAG, "", e);
                    }
                }
            }
        });
    }

    @Override
    public List<SipUri> getCallUris() {
        // Builds a new list on the caller's thread, in the map's iteration order, holding one
        // remote URI per registered call.
        List<SipUri> uris = new ArrayList<SipUri>();
        for (SipCall call : callManager.callsById.values()) {
            uris.add(call.getRemoteUri());
        }
        return uris;
    }

    @Override
    public Map<SipUri, Integer> getCallIds() {
        // Each URI maps to its registry key (the call id). If two calls share a URI, only one of
        // them is kept.
        Map<SipUri, Integer> ids = new HashMap<SipUri, Integer>();
        for (Map.Entry<Integer, SipCall> entry : callManager.callsById.entrySet()) {
            ids.put(entry.getValue().getRemoteUri(), entry.getKey());
        }
        return ids;
    }

    @Override
    public boolean hasCallTo(final SipUri uri) {
        // Matches by remote URI; a match is logged as a duplicate.
        SipCall duplicatedCall = callManager.getCallByUri(uri);
        if( duplicatedCall != null ) {
            Log.w(TAG, "Found duplicated call:" + duplicatedCall);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void transferCall(final int callId, final SipUri uri) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                SipCall call = callManager.getCallById(callId);
                if( call != null ) {
                    try {
                        ((AbstractSipCall)call).transfer(uri);
                    } catch (SipException e) {
                        Log.e(TAG, "transferCallTo failed", e);
                    }
                }
            }
        });
    }

    @Override
    public void hangupCall(final int callId) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                SipCall call = callManager.getCallById(callId);
                if( call == null ){
                    // An id missing from the registry is still passed to SipService, so calls the
                    // registry does not hold can also be ended.
                    SipService.hangupCall(callId);
                } else {
                    ((AbstractSipCall)call).hangup();
                }

            }
        });
    }

    @Override
    public void reinviteCall(final int callId) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                SipCall call = callManager.getCallById(callId);
                if( call != null ) {
                    try {
                        ((AbstractSipCall)call).release();
                    } catch (SipException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        });
    }

    // Native PJSIP calls, answered by the stand-in PJSIPWrapper.
    static String onIncomingUiConnected(int callId) {
        return PJSIPWrapper.getOffer(callId);
    }

    static void onLocalAnswerReady(int callId) {
        PJSIPWrapper.onLocalAnswerReady(callId);
    }

    static boolean isCallAllowed(int callId) {
        return PJSIPWrapper.isCallAllowed(callId);
    }

    @Override
    public void sendVideoState(final int callId, final boolean enabled) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                SipCall call = callManager.getCallById(callId);

                if( call != null ){
                    JSONObject msg = new JSONObject();
                    try {
                        msg.put("Content-Type", "video/stream");
                        msg.put("isMediaStreamTrackEnable", enabled);
                        ((AbstractSipCall)call).sendInfo(msg.toString(), "video/stream");
                        callManager.setCallFlag(call.getRemoteUri(), RequestType.VIDEO_STARTED, enabled );
                    } catch (JSONException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        });
    }

    @Override
    public void markVideoAccepted(final int callId) {
        sipExecutor.execute(new SipServiceTask() {

            @Override
            public void run(SipService service) {
                // The lookup runs on the executor, so a call removed there just before this task
                // is ignored.
                SipCall call = callManager.getCallById(callId);
                if( call != null ){
                    // Marks remote video as enabled for this call's URI. An unknown call id is
                    // ignored.
                    callManager.setCallFlag(call.getRemoteUri(), RequestType.VIDEO_ACCEPTED, true );
                }
            }
        });
    }
}
