/*
 * Runs the screen for one or more calls, tying a SIP signalling client (callClient) to a WebRTC
 * peer-connection manager (peerManager), the GL video renderers, an audio router and the call and
 * HUD fragments. Launch intents become placeCall or startCall on the SIP client. Signalling
 * callbacks are posted to the UI thread, where remote SDP is fed into peerManager and locally
 * created SDP goes back to callClient, with the next SIP step chosen by the connection's call
 * state. peerManager exists only after the GL context is ready, so a config that arrives earlier
 * is kept in callParams and replayed then. Hold, transfer, add-call and conference flows first
 * hold the current call and run their work once LOCAL_HOLD is reached. releaseCall frees the
 * client, receivers and peer manager, and onCallEnded finishes the screen only once peerManager is
 * gone.
 */
package unique.packagename.calling;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.calling.CallListener;
import com.jalvatra.calling.CallManager;
import com.jalvatra.calling.RtcConfig;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.MediaSdp;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoFragment;
import unique.packagename.contacts.ContactItem;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.ContactSelectionListener;
import unique.packagename.contacts.PhoneNumberSelectionListener;
import unique.packagename.contacts.RequestType;
import unique.packagename.features.BackHandledFragment;
import unique.packagename.features.BackHandlerInterface;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatCallbacks;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.Notifications;
import unique.packagename.util.ScreenUtils;

/**
 * Subclasses can change the layout, window flags, fragments and audio routing through getLayoutId,
 * setupWindow, createFragments and shouldRoute. The signalling and UI callbacks are final, so they
 * always run the flows below.
 */
public class CallActivity extends BaseActionBarActivity implements
        CallListener, CallController, CallEventListener,
        PhoneNumberSelectionListener, ContactSelectionListener, BackHandlerInterface {

    private static final String LOG_TAG = "CallActivity";

    /**
     * onCreate finishes with RESULT_CANCELED if any of these is not granted. The check runs after
     * the renderers exist but before the audio router, SIP client, receivers and fragments are set
     * up, so those stay null on that path.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
    };

    /**
     * Set to null by releaseCall; most callbacks check for null and do nothing after that.
     */
    CallManager callClient;
    /**
     * Receives the delayed message 1 that updateOverlayVisibility posts and cancels.
     */
    private CallHandler callHandler = new CallHandler(this);

    /**
     * Each receiver is registered only while its field is null and is unregistered and nulled in
     * releaseCall, so it is never registered or unregistered twice.
     */
    private BroadcastReceiver pushCancelReceiver = null;
    private BroadcastReceiver groupChatReceiver = null;
    private BroadcastReceiver phoneStateReceiver = null;
    protected CallFragment mainFragment;
    protected HudFragment hudFragment;
    /**
     * Stays null until the GL-context callback in onCreate creates it, and is nulled again by
     * releaseCall. onCallEnded finishes the screen only while it is null, and endCall takes its
     * release path then.
     */
    protected PeerConnectionClient peerManager = null;
    private GLSurfaceView videoView;
    /**
     * Scaling for whichever renderer fills the screen; toggleVideoScaling flips it. The small
     * local preview always uses aspect fit.
     */
    private RendererCommon.ScalingType scalingType;
    VideoRenderer.Callbacks localRenderer;
    VideoRenderer.Callbacks remoteRenderer;
    /**
     * Set only by onConnected. It gates overlay hiding and the stats HUD, and decides whether the
     * result is RESULT_OK.
     */
    boolean callConnected;
    /**
     * This flag and videoRemoteEnabled hold the last video state stored by updateVideoViews. They
     * are used to redraw after a hold ends, after a scaling toggle and when the video is tapped.
     */
    boolean videoLocalEnabled = false;
    boolean videoRemoteEnabled = false;
    /**
     * Set once by onError; later errors are ignored, onConnected skips its setup and stats stop
     * updating. The result code becomes RESULT_CANCELED.
     */
    boolean errorOccurred;
    /**
     * Last config handed to startPeerConnection, stored before the peer manager check so the
     * GL-ready callback can replay it. onSdpReceived reads its ICE servers, so it must be set by
     * then.
     */
    RtcConfig callParams;
    AudioRouter audioRouter = null;
    /**
     * Either "addPhone" or "transferPhone", set when the contact picker opens and read when a
     * number is picked.
     */
    private String pendingAction;
    private Toast toast;

    /**
     * Static, so it is shared by every instance. It is true between onStart and onStop and is also
     * cleared by releaseCall and onDestroy. onError uses it to choose between a dialog and an
     * immediate release.
     */
    static boolean visible;
    /**
     * Mirrors whether mainFragment is shown, so updateOverlayVisibility commits a show or hide
     * only when the state changes. It starts true because the fragment is added visible.
     */
    private boolean panelVisible = true;
    /**
     * Set when a conference group has been created and executed in finish.
     */
    CallAction groupCall;


    /**
     * Example: startTime 1000 and connection at 3500 makes onConnected log delay=2500ms.
     */
    long startTime = 0;
    /**
     * Runtime class of the last created instance, so getActivityClass returns a subclass when one
     * is in use; onDestroy clears it.
     */
    private static Class<? extends CallActivity> activityClass;

    private unique.packagename.util.network.NetworkState networkState;
    /**
     * Added to networkState in onCreate. Only a regained network acts: on the UI thread the peer
     * manager is told to restore the media, with the SIP client's held flag for the current call
     * passed as removeAudioTrack. A lost network is ignored here.
     */
    private unique.packagename.util.network.ConnectivityListener connectivityListener = new unique.packagename.util.network.ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean networkAvailable) {
            if (networkAvailable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (peerManager != null) {
                            int callId = peerManager.getCallId();
                            boolean removeAudioTrack = callClient.isHeld(callId);
                            peerManager.onNetworkRestored(removeAudioTrack);
                        }
                    }
                });
            }
        }
    };

    /**
     * Users starting with "int" go to startInternalCall, which skips resolveUri and always asks
     * for an audio-only call. Example: "int123" with withVideo true still starts without video,
     * while "5551234" goes through startExternalCall.
     */
    public static void startCall(Context context, SipUri sipUri, boolean withVideo) {
        if (sipUri.user.startsWith("int")) {
            startInternalCall(context, sipUri);
        } else {
            startExternalCall(context, sipUri, withVideo);
        }
    }

    public static void startInternalCall(Context context, SipUri sipUri) {
        VippieApplication.getSettings();
        context.startActivity(new Intent(createIntent(context, sipUri, false)));
    }

    public static void startExternalCall(Context context, SipUri sipUri, boolean withVideo) {
        // resolveUri is called with isContactSelectionEvent false, so the user is only swapped for
        // a number known to the contacts sync and never gets the "int" prefix. createIntent then
        // resolves the host.
        context.startActivity(new Intent(CallActivity.createIntent(context, resolveUri(sipUri, false), withVideo)));
    }

    /**
     * REORDER_TO_FRONT brings a running call screen forward, so a second call reaches it through
     * onNewIntent instead of a new instance. EXTRA_CALL_TYPE 1 sends handleIntent to placeCall,
     * and the host is resolved here for every call started this way.
     */
    private static Intent createIntent(Context context, SipUri uri, boolean video) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("EXTRA_CALL_URI", resolveHost(uri));
        intent.putExtra("EXTRA_CALL_VIDEO", video);
        intent.putExtra("EXTRA_CALL_TYPE", 1);
        return intent;
    }

    /**
     * The layout must hold call_fragment_container and hud_fragment_container;
     * page_fragment_container hosts picker, contact and conversation pages, and glview_call is
     * optional.
     */
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * Runs before setContentView in onCreate. Immersive sticky plus fullscreen hides the system
     * bars until the user swipes them in.
     */
    protected void setupWindow() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        ScreenUtils.wakeUpScreen(this);
    }

    /**
     * mainFragment must be set, since it is used without null checks. hudFragment may be left
     * null; onCreate and onStatsReport check for it.
     */
    protected void createFragments() {
        mainFragment = new CallingFragment();
        hudFragment = new HudFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the uncaught-exception handler for every thread in the process, before any
        // other setup can throw.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        activityClass = this.getClass();
        setupWindow();
        setContentView(getLayoutId());

        callConnected = false;
        callParams = null;
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

        // When the layout has no glview_call, no renderers are made and nothing in onCreate
        // creates peerManager, so it stays null.
        videoView = (GLSurfaceView)findViewById(R.id.glview_call);
        createFragments();
        // Create rendering GLSurfaceView and request to create GLContext.
        if (videoView != null) {
            // The callback is sent to the UI thread, so peerManager and callParams are only
            // touched there. The factory is created once, for the first ready context; a config
            // that already arrived is replayed.
            VideoRendererGui.setView(videoView, new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (peerManager == null) {
                                peerManager = PeerConnectionClient.getInstance();
                                peerManager.createPeerConnectionFactory(CallActivity.this);
                            }

                            if (callParams != null) {
                                Log.w(LOG_TAG, "EGL context is ready after room connection.");
                                startPeerConnection(callParams);
                            }
                        }
                    });
                }
            });

            // Create video renderers.
            remoteRenderer = VideoRendererGui.create(0, 0, 100, 100,
                    scalingType, false);
            // Both renderers start covering the whole surface in percent coordinates (0, 0, 100,
            // 100); updateVideoLayout resizes them. The last argument of create and the listener
            // flag mark the local one.
            VideoRendererGui.setRendererEvents(remoteRenderer, new FirstFrameListener(this, false));

            localRenderer = VideoRendererGui.create(0, 0, 100, 100,
                    scalingType, true);
            VideoRendererGui.setRendererEvents(localRenderer, new FirstFrameListener(this, true));

            // A tap only shows the call panel and restarts the auto-hide timer when some video is
            // on; in audio calls the panel already stays visible.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (videoLocalEnabled || videoRemoteEnabled) {
                        updateOverlayVisibility(true, true);
                    }
                }
            });
        }

        // Check for mandatory permissions.
        for (String permission : requiredPermissions) {
            // Finishing here skips the audio router, SIP client and receivers. onDestroy still
            // calls releaseCall, whose null checks leave the unset fields alone.
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        Intent intent = getIntent();
        boolean videoCall = intent.getBooleanExtra("EXTRA_CALL_VIDEO", false);

        SpeakerListener listener = new SpeakerListener() {
            @Override
            public void onSpeakerChanged(boolean speakerOn) {
                if (mainFragment.isAdded()) {
                    mainFragment.onSpeakerChanged(speakerOn);
                }
            }
        };

        audioRouter = new AudioRouter(this, listener);
        // Only outbound calls (type 1) set the video mode from the intent; other types keep the
        // router's default until onConnected sets it.
        int type = intent.getIntExtra("EXTRA_CALL_TYPE", 1);
        if (type == 1) audioRouter.setVideoCall(videoCall);
        // Created after the audio router and before handleIntent, which places or starts the call
        // through it.
        callClient = new SipRTCClient(this, this);

        startTime = System.currentTimeMillis();

        handleIntent(intent);

        if (groupChatReceiver == null) {
            groupChatReceiver = new GroupChatOwnerReceiver(this);
            // Not exported, so only broadcasts from this app reach it.
            registerReceiver(groupChatReceiver, new IntentFilter("groupChat.newGroupEvent"), Context.RECEIVER_NOT_EXPORTED);
        }

        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver(this);
            registerReceiver(phoneStateReceiver,
                    new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }

        // Both fragments get the launch extras as arguments. The commit is asynchronous, which is
        // why later code checks mainFragment.isAdded() before touching it.
        Bundle args = intent.getExtras();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mainFragment.setArguments(args);
        transaction.add(R.id.call_fragment_container, mainFragment, "calling.mainFragment");
        if (hudFragment != null) {
            hudFragment.setArguments(args);
            transaction.add(R.id.hud_fragment_container, hudFragment, "calling.hudFragment");
        }
        transaction.commit();

        // While a picker, contact or conversation page sits on the back stack the audio router is
        // inactive, and it is active again once the stack is empty.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            audioRouter.setActive(false);
                        } else {
                            audioRouter.setActive(true);
                        }
                    }
                });

        // The listener is added after start, so the first reported state may come before it is
        // attached.
        networkState = new unique.packagename.util.network.NetworkState(this);
        networkState.start();
        networkState.listeners.add(connectivityListener);
        audioRouter.setActive(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.onPause();
        }
        visible = false;
        if (peerManager != null) {
            peerManager.onVideoInvisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (videoView != null) {
            videoView.onResume();
        }
        visible = true;
        if (peerManager != null) {
            peerManager.onVideoVisible();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the call before super.onDestroy so receivers are unregistered while the
        // activity is still valid. Because releaseCall nulls each field, a call that was already
        // released does nothing here.
        releaseCall();
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }

        visible = false;
        activityClass = null;

        VideoRendererGui.dispose();
        if (networkState != null) {
            networkState.stop();
            networkState = null;
        }
    }

    @Override
    public final String getActionBarTitle() {
        return "";
    }

    @Override
    public final void onCallTerminated(int callId) {
        endCall(callId);
    }

    @Override
    public final void onDisconnected(int callId) {
        endCall(callId);

        //release hold call
        if (peerManager != null) peerManager.runAfterStateChange("CALL_DISCONNECT", new Runnable() {
            @Override
            public void run() {
                switchToOtherCall();
            }
        });

        audioRouter.setActive(false);
    }

    @Override
    public final boolean toggleHold() {
        boolean paused = false;
        if (peerManager != null) {
            if (callClient.isHeld(peerManager.getCallId())) {
                peerManager.holdCall(false);
            } else {
                peerManager.holdCall(true);
                paused = true;
            }
        }
        return paused;
    }

    @Override
    public final void switchCamera() {
        if (peerManager != null) {
            peerManager.switchCamera();
        }
    }

    @Override
    public final RendererCommon.ScalingType toggleVideoScaling() {
        if (RendererCommon.ScalingType.SCALE_ASPECT_FILL.equals(scalingType)) {
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        } else {
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        }

        updateVideoLayout(videoLocalEnabled, videoRemoteEnabled);
        return scalingType;
    }

    /**
     * Acts only after the call is connected, the fragment is attached and a peer manager exists.
     * removeMessages runs first so every call restarts the 3000 ms timer rather than stacking
     * messages. Example: taps at 0 s and 2 s leave a single message due at 5 s. With autoHide
     * false any pending message is simply cancelled.
     */
    void updateOverlayVisibility(final boolean visibility, boolean autoHide) {
        if (callConnected && mainFragment.isAdded()) {
            if (peerManager == null) return;
            if (autoHide) {
                callHandler.removeMessages(1);
                callHandler.sendEmptyMessageDelayed(1, 3000L);
            } else {
                callHandler.removeMessages(1);
            }
            if (visibility != panelVisible) {
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                if (visibility) {
                    transaction.show(mainFragment);
                    panelVisible = true;
                } else {
                    transaction.hide(mainFragment);
                    panelVisible = false;
                }
                transaction.commit();
            }
        }
    }

    /**
     * Coordinates are percentages of the GL view. With both videos the remote fills the screen and
     * the local preview is a 25 by 25 box at (2, 2) with aspect fit. With only local video the
     * remote shrinks to 0 by 0 and the local fills the screen. Otherwise, remote only or none, the
     * remote fills the screen and the local preview is hidden.
     */
    void updateVideoLayout(boolean localVideo, boolean remoteVideo) {
        RendererCommon.ScalingType scalingLocalType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        int size = 25;
        int left = 2;
        int top = 2;
        if (localVideo && remoteVideo) {
            VideoRendererGui.update(remoteRenderer,
                    0, 0,
                    100, 100,
                    scalingType, false);
            VideoRendererGui.update(localRenderer, left, top, size, size,
                    scalingLocalType, true);
        } else if (localVideo) {
            VideoRendererGui.update(remoteRenderer,
                    0, 0,
                    0, 0,
                    scalingType, false);
            VideoRendererGui.update(localRenderer,
                    0, 0,
                    100, 100,
                    scalingType, true);
        } else {
            VideoRendererGui.update(remoteRenderer,
                    0, 0,
                    100, 100,
                    scalingType, false);
            VideoRendererGui.update(localRenderer, 0, 0, 0, 0,
                    scalingLocalType, true);
        }
    }

    /**
     * When false, onSessionStateChanged skips peerManager.processCallState.
     */
    protected boolean shouldRoute() {
        return true;
    }

    /**
     * Replays the launch intent only once a peer manager exists.
     */
    protected final void refreshIntent() {
        if (peerManager != null) {
            handleIntent(getIntent());
        }
    }

    /**
     * With a peer manager the end is handed to it. Without one, releaseCall runs and onCallEnded
     * finishes the screen, since peerManager is still null.
     */
    protected final void endCall(final int callId) {
        if (peerManager != null) {
            peerManager.onCallEnded(callId);
        } else {
            releaseCall();
            onCallEnded();
        }
    }

    protected final void closeTransferredCall(final int activeCallId) {
        if (peerManager != null) {
            peerManager.closeTransferredCall(activeCallId);
        }
    }

    @Override
    public final void hangupCall(int callId) {
        if (callClient != null) {
            callClient.hangupCall(callId);
        }
    }

    @Override
    public void onSessionEnded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseCall();
            }
        });
    }

    /**
     * Each resource is released and then nulled, so a second call does nothing. The SIP client
     * goes before the peer manager. The method does not finish the screen itself; that is
     * onCallEnded's job once peerManager is null.
     */
    final void releaseCall() {
        visible = false;
        if (callClient != null) {
            callClient.releaseAll();
            callClient = null;
        }

        if (pushCancelReceiver != null) {
            unregisterReceiver(pushCancelReceiver);
            pushCancelReceiver = null;
        }

        if (groupChatReceiver != null) {
            unregisterReceiver(groupChatReceiver);
            groupChatReceiver = null;
        }

        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }

        if (peerManager != null) {
            peerManager.onSessionEnded();
            peerManager = null;
        }
    }

    @Override
    public final void onConfigReady(final RtcConfig params) {
        runOnUiThread(new Runnable() {
            public void run() {
                startPeerConnection(params);
            }
        });
    }

    /**
     * Saving params first lets the GL-ready callback replay them. An initiator creates an offer; a
     * callee with a remote SDP applies it at once. With neither, the connection waits for remote
     * SDP through handleSdp.
     */
    private void startPeerConnection(RtcConfig params) {
        callParams = params;
        if (peerManager == null) {
            Log.w(LOG_TAG, "Room is connected, but EGL context is not ready yet.");
        } else {
            peerManager.createPeerConnection(
                    VideoRendererGui.getEGLContext(),
                    localRenderer,
                    remoteRenderer,
                    params.callMode,
                    params.videoCallEnabled,
                    params.iceServers);
            if (params.initiator) {
                peerManager.createOffer(true);
            } else if (params.remoteSdp != null) {
                peerManager.setRemoteDescription(params.callId, params.remoteSdp, false);
            }
        }
    }

    @Override
    public final boolean handleSdp(int activeCallId, SessionDescriptionParser sdpParser)  {
        if (peerManager == null) {
            Log.e(LOG_TAG, "Received remote SDP for non-initilized peer connection.");
            return false;
        }
        if (SessionDescription.Type.OFFER.equals(sdpParser.getType())) {
            PeerConnection connection = peerManager.getConnectionById(activeCallId);
            if (connection == null) {
                return false;
            }
            connection.setCallState(PeerConnection.CallState.UPDATE);
        }
        peerManager.setRemoteDescription(activeCallId, sdpParser, true);
        return true;
    }

    @Override
    public final void onLocalSdpCreated(final int activeCallId, final PeerConnection.CallState callState,
                                  final SessionDescription sessionDescription) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (callClient != null) {
                    callClient.setLocalDescription(activeCallId, sessionDescription);

                    switch (callState) {
                        case SENDING_OFFER:
                            callClient.makeCall(activeCallId);
                            break;
                        case SENDING_ANSWER:
                            callClient.notifyLocalAnswerReady(activeCallId);
                            // In SDP, a media line with port 0 ("m=video 0") marks a disabled
                            // stream. So the call is answered with video only when an m=video line
                            // is present with a non-zero port.
                            if (sessionDescription.description.contains("m=video")) {
                                if (sessionDescription.description.contains("m=video 0")) {
                                    callClient.answerCall(activeCallId, false);
                                } else {
                                    callClient.answerCall(activeCallId, true);
                                }
                            } else callClient.answerCall(activeCallId, false);
                            break;
                        case LOCAL_HOLD:
                            callClient.toggleHold(activeCallId);
                            break;
                        case SENDING_REINVITE:
                            callClient.reinviteCall(activeCallId);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public final void wakeSdpWaiter() {
        if (callClient != null) {
            callClient.wakeSdpWaiter();
        }
    }

    @Override
    public final void onConnected(final boolean networkActive) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callConnected = true;
                long delta = System.currentTimeMillis() - startTime;
                Log.i(LOG_TAG, "Call connected: delay=" + delta + "ms");
                if (peerManager != null && !errorOccurred) {
                    if (networkActive) {
                        audioRouter.setVideoCall(true);
                        setCallStatus(CallState.ACTIVE, true);
                        updateOverlayVisibility(false, true);
                    } else {
                        audioRouter.setVideoCall(false);
                        setCallStatus(CallState.ACTIVE, true);
                    }
                    // The video views are drawn and stored from the call: own video as placed or
                    // accepted, the far end's as its description sends it.
                    SessionDescription remote = peerManager.peerConnection != null ? peerManager.peerConnection.getRemoteDescription() : null;
                    // Example: a remote "m=video 9" with sendrecv turns remote video on; "m=video
                    // 0", or recvonly or inactive, leaves it off. No remote description means no
                    // remote video.
                    MediaSdp remoteVideo = remote != null ? SessionDescriptionParser.parseSdp(remote.description).getVideoSdp() : null;
                    updateVideoViews(networkActive, remoteVideo != null && remoteVideo.getPort() != 0
                            && (remoteVideo.getMediaState() == MediaSdp.MediaState.SENDRECV
                            || remoteVideo.getMediaState() == MediaSdp.MediaState.SENDONLY), true);
                    // The session is up: selecting the call enables hold and video.
                    if (mainFragment.isAdded()) {
                        mainFragment.onCallSelected(true, peerManager.getCallId(), false);
                    }
                } else {
                    Log.w(LOG_TAG, "Call is connected in closed or error state");
                }
            }
        });
    }

    @Override
    public final void onCallEnded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerManager == null) {
                    if (audioRouter != null) {
                        audioRouter.release();
                        audioRouter = null;
                    }
                    if (callConnected && !errorOccurred) {
                        setResult(RESULT_OK);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public final void onStatsReport(final StatsReport[] reports) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!errorOccurred && callConnected && hudFragment != null && hudFragment.isAdded()) {
                    if (hudFragment.resumed && hudFragment.hudEnabled) {
                        StringBuilder fragmentStatsBuilder = new StringBuilder(128);
                        StringBuilder bandwidthStatsBuilder = new StringBuilder();
                        StringBuilder connectionStatsBuilder = new StringBuilder();
                        StringBuilder videoSendStatsBuilder = new StringBuilder();
                        StringBuilder videoRecvStatsBuilder = new StringBuilder();
                        String fps = null;
                        String targetBr = null;
                        String actualBr = null;

                        for (StatsReport report : reports) {
                            // A sending report counts as video only when its track id contains
                            // "ARDAMSv0"; receive reports count only when they carry a received
                            // frame width.
                            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
                                // Add video track stats.
                                Map<String, String> reportMap = HudFragment.statsReportToMap(report);
                                String trackId = reportMap.get("googTrackId");
                                if (trackId != null && trackId.contains("ARDAMSv0")) {
                                    fps = reportMap.get("googFrameRateSent");
                                    videoSendStatsBuilder.append(report.id).append("\n");
                                    for (StatsReport.Value value : report.values) {
                                        String name = value.name.replace("goog", "");
                                        videoSendStatsBuilder.append(name).append("=").append(value.value)
                                                .append("\n");
                                    }
                                }
                            } else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                                // Add video track stats.
                                Map<String, String> reportMap = HudFragment.statsReportToMap(report);
                                String frameWidth = reportMap.get("googFrameWidthReceived");
                                if (frameWidth != null) {
                                    videoRecvStatsBuilder.append(report.id).append("\n");
                                    for (StatsReport.Value value : report.values) {
                                        String name = value.name.replace("goog", "");
                                        videoRecvStatsBuilder.append(name).append("=").append(value.value)
                                                .append("\n");
                                    }
                                }
                            } else if (report.id.equals("bweforvideo")) {
                                Map<String, String> reportMap = HudFragment.statsReportToMap(report);
                                targetBr = reportMap.get("googTargetEncBitrate");
                                actualBr = reportMap.get("googActualEncBitrate");

                                bandwidthStatsBuilder.append(report.id).append("\n");
                                for (StatsReport.Value value : report.values) {
                                    String name = value.name.replace("goog", "").replace("Available", "");
                                    bandwidthStatsBuilder.append(name).append("=").append(value.value).append("\n");
                                }
                            } else if (report.type.equals("googCandidatePair")) {
                                // Add candidate pair stats.
                                Map<String, String> reportMap = HudFragment.statsReportToMap(report);
                                String activeConnection = reportMap.get("googActiveConnection");
                                // Only the active candidate pair is listed, and its round-trip
                                // time drives the quality icon.
                                if (activeConnection != null && activeConnection.equals("true")) {
                                    connectionStatsBuilder.append(report.id).append("\n");
                                    for (StatsReport.Value value : report.values) {
                                        String name = value.name.replace("goog", "");
                                        connectionStatsBuilder.append(name).append("=").append(value.value)
                                                .append("\n");

                                        if ("googRtt".equals(value.name)) {
                                            // Every RTT sample is kept, and half of their average
                                            // picks the level: at least 500 gives 1, 400 gives 2,
                                            // 300 gives 3, 200 gives 4, less gives 5. Example:
                                            // average 700 halves to 350, level 3, the medium icon.
                                            // The icon changes only when the level changes.
                                            Integer rtt = Integer.parseInt(value.value);
                                            hudFragment.recentSamples.add(rtt);

                                            int level = 0;
                                            if (HudFragment.average(hudFragment.recentSamples)/2 >= 500) {
                                                level = 1;
                                            } else if (HudFragment.average(hudFragment.recentSamples)/2 >= 400) {
                                                level = 2;
                                            } else if (HudFragment.average(hudFragment.recentSamples)/2 >= 300) {
                                                level = 3;
                                            } else if (HudFragment.average(hudFragment.recentSamples)/2 >= 200) {
                                                level = 4;
                                            } else if (HudFragment.average(hudFragment.recentSamples)/2 < 200) {
                                                level = 5;
                                            }

                                            if (hudFragment.qualityLevel != level) {
                                                switch (level) {
                                                    case 1:
                                                        hudFragment.qualityButton.setImageResource(R.drawable.ic_call_quality_mos_poor);
                                                        break;
                                                    case 2:
                                                    case 3:
                                                    case 4:
                                                        hudFragment.qualityButton.setImageResource(R.drawable.ic_call_quality_mos_medium);
                                                        break;
                                                    case 5:
                                                        hudFragment.qualityButton.setImageResource(R.drawable.ic_call_quality_mos_very_good);
                                                        break;
                                                    default:
                                                        hudFragment.qualityButton.setImageResource(R.drawable.ic_call_quality_waiting);
                                                        break;
                                                }
                                                hudFragment.qualityLevel = level;
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        hudFragment.bweStatView.setText(bandwidthStatsBuilder.toString());
                        hudFragment.connectionStatView.setText(connectionStatsBuilder.toString());
                        hudFragment.videoSendStatView.setText(videoSendStatsBuilder.toString());
                        hudFragment.videoRecvStatView.setText(videoRecvStatsBuilder.toString());

                        // Frame rate and bitrates are shown only for video calls; the CPU line
                        // only when the collector takes a sample.
                        if (hudFragment.videoCall) {
                            if (fps != null) {
                                fragmentStatsBuilder.append("Fps:  ").append(fps).append("\n");
                            }
                            if (targetBr != null) {
                                fragmentStatsBuilder.append("Target BR: ").append(targetBr).append("\n");
                            }
                            if (actualBr != null) {
                                fragmentStatsBuilder.append("Actual BR: ").append(actualBr).append("\n");
                            }
                        }

                        if (hudFragment.statsCollector.sample()) {
                            fragmentStatsBuilder.append("CPU%: ")
                                    .append(hudFragment.statsCollector.currentUsage).append("/")
                                    .append(hudFragment.statsCollector.recentAverage).append("/")
                                    .append(hudFragment.statsCollector.totalAverage);
                        }
                        hudFragment.encoderStatView.setText(fragmentStatsBuilder.toString());
                    }
                }
            }
        });
    }

    @Override
    public final void onError(final String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!errorOccurred) {
                    errorOccurred = true;
                    if (!visible) {
                        Log.e(LOG_TAG, "Critical error: " + description);
                        releaseCall();
                    } else {
                        Log.e(LOG_TAG, "Show dialog with error: " + description);
                        new AlertDialog.Builder(CallActivity.this).setTitle(getText(R.string.channel_error_title))
                                .setMessage(description).setCancelable(false)
                                .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        releaseCall();
                                    }
                                }).create().show();
                    }
                }
            }
        });
    }

    @Override
    public final void answerCall(int activeCallId, boolean videoEnabled) {
        peerManager.answerCall(activeCallId, videoEnabled);
    }

    @Override
    public final void answerPushCall(int callId, boolean videoEnabled) {
        callClient.answerWithLocalSdp(callId, videoEnabled);
    }

    @Override
    public final void setSpeakerOn(boolean enabled) {
        if (audioRouter != null) {
            audioRouter.setSpeakerOn(enabled);
        }
    }

    @Override
    public final boolean isMicrophoneMuted() {
        if (audioRouter != null) {
            return audioRouter.audioManager.isMicrophoneMute();
        }
        return true;
    }

    @Override
    public final void setMuted(boolean muted) {
        if (audioRouter != null) {
            audioRouter.audioManager.setMicrophoneMute(muted);
        }
    }

    @Override
    public final boolean isSpeakerphoneOn() {
        if (audioRouter != null) {
            return audioRouter.audioManager.isSpeakerphoneOn();
        }
        return false;
    }

    // Flags the audio router; when disabled, the application's media manager is reset.
    void setAudioRouterEnabled(boolean enabled) {
        if (audioRouter != null) {
            audioRouter.enabled = enabled;
            if (!enabled) {
                VippieApplication.getSipManager().getNotificationSounds().reset();
            }
        }
    }

    /**
     * Holds or resumes only when the wanted state differs from the SIP client's held flag, so
     * repeating the same request does nothing.
     */
    void setCallHeld(boolean held) {
        if (peerManager != null && held != callClient.isHeld(peerManager.getCallId())) {
            peerManager.holdCall(held);
        }
    }

    /**
     * The picker options go into the activity's own intent. The picker is added on the back stack,
     * so the back-stack listener deactivates audio and Back removes it. pendingAction records
     * which flow the picked number belongs to.
     */
    private void openContactPicker(String action) {
        ContactPicker.putSelectedTab(getIntent(), 0);
        ContactPicker
                .putPickMode(RequestType.PICK_PHONE_NUMBER, getIntent());
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ContactPicker();
        transaction.add(R.id.page_fragment_container, fragment, "calling.extraContentFragment");
        transaction.addToBackStack(null);
        transaction.commit();
        pendingAction = action;
    }

    @Override
    public final void onAddPhone() {
        openContactPicker("addPhone");
    }

    @Override
    public final void transferToPhone(int activeCallId) {
        openContactPicker("transferPhone");
        getIntent().putExtra("callIdForTransfer", activeCallId);
    }

    @Override
    public final void onContactSelected(ContactItem contact) {
        openContact(contact.getId());
    }

    @Override
    public final void openContact(long contactId) {
        ContactPicker
                .putPickMode(RequestType.PICK_PHONE_NUMBER, getIntent());
        getIntent().putExtra("EXTRA_CONTACT_ID",
                contactId);
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ContactInfoFragment();
        transaction.replace(R.id.page_fragment_container,
                fragment, "calling.extraContentFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public final void onPhoneNumberSelected(SipUri sipUri, final boolean forVideo) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag
                ("calling.extraContentFragment");
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        final SipUri uri = resolveHost(resolveUri(sipUri, true));
        if (pendingAction.equals("addPhone")) {
            if (peerManager != null) {
                int phoneUniqueId = peerManager.getCallId();
                if (callClient.isHeld(phoneUniqueId)) {
                    callClient.placeCall(-1, uri, 1, forVideo);
                } else {
                    peerManager.runAfterStateChange(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
                        @Override
                        public void run() {
                            if (callClient != null) {
                                callClient.placeCall(-1, uri, 1, forVideo);
                            }
                        }
                    });
                    // The waiting step is registered before the hold offer starts, which fires LOCAL_HOLD.
                    peerManager.holdCall(true);
                }

            }
        } else if (pendingAction.equals("transferPhone")) {
            final int callId =
                    getIntent().getIntExtra("callIdForTransfer", -1);
            if (callId >= 0) {
                dialOrResume(callId, uri, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (peerManager != null && peerManager.hasConnection()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.call_end_dialog_title);
                builder.setMessage(getString(R.string.call_end_dialog_msg));
                builder.setPositiveButton(R.string.button_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                releaseCall();
                            }
                        });

                builder.setNegativeButton(R.string.button_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Do nothing.
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Transfers without closing the connection, unlike the blind transfer from the contact picker.
     */
    protected final void resumeOrDial(final Integer activePhoneUniqueId,
                                      final SipUri sipUri) {
        dialOrResume(activePhoneUniqueId, sipUri, false);
    }


    /**
     * Does nothing without a peer manager. Example: for held call 3 the SIP transfer is sent at
     * once; for active call 3 it runs after the hold completes.
     */
    private void dialOrResume(final Integer callId,
                              final SipUri sipUri, final boolean blindTransfer) {
        if (peerManager != null) {
            // The transfer always happens on a held call. An active call is held first and the
            // transfer runs after LOCAL_HOLD. A blind transfer also closes its connection.
            if (callClient.isHeld(callId)) {
                callClient.transferCall(callId, sipUri);

                if (blindTransfer) {
                    closeTransferredCall(callId);
                }
            } else {
                peerManager.runAfterStateChange(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
                    @Override
                    public void run() {
                        callClient.transferCall(callId, sipUri);
                        if (blindTransfer) {
                            closeTransferredCall(callId);
                        }
                    }
                });
                // The waiting step is registered before the hold offer starts, which fires LOCAL_HOLD.
                peerManager.holdCall(true);
            }
        }
    }

    @Override
    public final void switchToOtherCall() {
        if (peerManager != null) {
            if (peerManager.secondPeerConnection != null && peerManager.peerConnection != null
                    && !peerManager.hasError) {
                peerManager.holdCall(true);
                peerManager.resumeOtherCall();
            } else if (peerManager.peerConnection == null && !peerManager.hasError) {
                peerManager.swapConnections();
                peerManager.holdCall(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && !intent.getBooleanExtra("calling.launch.from.notification", false)
                && peerManager != null) {
            handleIntent(intent);
        }
    }

    /**
     * The three contact-row MIME types start outbound calls from the contacts app. The first two
     * use the number as is, without and with video. The third normalizes the number and adds the
     * "int" prefix. Any other intent supplies the URI, type, call id and video flag in extras.
     */
    private void handleIntent(Intent intent) {
        SipUri sipUri;
        int outboundState;
        int callId;
        boolean hasVideo;
        if ("vnd.android.cursor.item/vnd.com.northeastvoip.ocy.phone".equals(intent.getType())) {
            Uri uri = intent.getData();
            String number = getPhoneNumber(uri);
            sipUri = SipUri.create(number, "", number, "");
            sipUri = resolveHost(sipUri);
            outboundState = 1;
            callId = -1;
            hasVideo = false;
        } else if ("vnd.android.cursor.item/vnd.com.northeastvoip.ocy.video".equals(intent.getType())) {
            Uri uri = intent.getData();
            String number = getPhoneNumber(uri);
            sipUri = SipUri.create(number, "", number, "");
            sipUri = resolveHost(sipUri);
            outboundState = 1;
            callId = -1;
            hasVideo = true;
        } else if ("vnd.android.cursor.item/vnd.com.northeastvoip.ocy.phone.out".equals(intent.getType())) {
            Uri uri = intent.getData();
            String number = getPhoneNumber(uri);
            sipUri = SipUri.create("int" +
                    SipContactsSync.normalizeNumber(number), "", number, "");
            sipUri = resolveHost(sipUri);
            outboundState = 1;
            callId = -1;
            hasVideo = false;
        } else {
            sipUri = intent.getParcelableExtra("EXTRA_CALL_URI");
            outboundState = intent.getIntExtra("EXTRA_CALL_TYPE", 1);
            callId = intent.getIntExtra("EXTRA_CALL_ID", -1);
            hasVideo = intent.getBooleanExtra("EXTRA_CALL_VIDEO", false);

            // A type 0 intent for a peer that already has a call is not dialled again; it goes to
            // hangupCall with the intent's call id. A type 2 intent for an existing peer is dropped
            // so the same call is not started twice.
            if (outboundState == 0 && hasCallWith(sipUri)) {
                hangupCall(callId);
                return;
            } else if (outboundState == 2
                    && hasCallWith(sipUri)) {
                return;
            }
        }

        // Type 2 starts the call with the push header and first registers the push-cancel
        // receiver; every other type goes to placeCall with the intent's call id.
        if (outboundState == 2) {
            if (pushCancelReceiver == null) {
                pushCancelReceiver = new PushCancelReceiver(this);
                registerReceiver(pushCancelReceiver,
                        new IntentFilter("push.on_call_canceled"), Context.RECEIVER_NOT_EXPORTED);
            }
            String header =
                    intent.getStringExtra("calling.push.header");

            callClient.startCall(sipUri, hasVideo, header);
        } else {
            callClient.placeCall(callId, sipUri, outboundState, hasVideo);
        }
    }

    /**
     * Reports no call once the SIP client has been released.
     */
    private boolean hasCallWith(SipUri uri) {
        if (callClient != null) {
            return callClient.hasCallTo(uri);
        }
        return false;
    }

    /**
     * Reads the NUMBER column (index 1) of the first row of the contact data row. A null cursor or
     * no row gives an empty string, and the cursor is closed whenever it was opened.
     */
    private String getPhoneNumber(Uri contactUri) {
        String[] projection = {ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);

        String number = cursor != null && cursor.moveToFirst() ? cursor.getString(1) : "";
        if (cursor != null) {
            cursor.close();
        }

        return number;
    }

    @Override
    public final void conferenceCall() {
        int phoneId = peerManager.getCallId();
        if (callClient.isHeld(phoneId)) {
            performTransferingOnConference();
        } else {
            peerManager.runAfterStateChange(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
                @Override
                public void run() {
                    performTransferingOnConference();
                }
            });
            // The waiting step is registered before the hold offer starts, which fires LOCAL_HOLD.
            peerManager.holdCall(true);
        }
    }

    @Override
    public final void onSdpReceived(final int activeCallId, final SessionDescriptionParser sdpParser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peerManager.createPeerConnection(
                        VideoRendererGui.getEGLContext(),
                        localRenderer,
                        remoteRenderer,
                        0,
                        false,
                        callParams.iceServers);
                peerManager.setCallId(activeCallId);
                CallActivity.this.handleSdp(activeCallId, sdpParser);
            }
        });
    }

    @Override
    public final void onSessionStateChanged(final boolean remoteVideoReceived,
                                            final int activePhoneId,
                                            final boolean holdState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteVideoReceived) {
                    setCallStatus(CallState.ACTIVE, !holdState);
                    if (holdState) {
                        updateVideoViews(false, false, false);
                    } else {
                        updateVideoViews(videoLocalEnabled, videoRemoteEnabled, false);
                    }
                }
                if (mainFragment.isAdded()) {
                    mainFragment.onCallSelected(remoteVideoReceived, activePhoneId, holdState);
                }

                if (peerManager != null && shouldRoute()) {
                    peerManager.processCallState(remoteVideoReceived && !holdState);
                }
            }
        });
    }

    @Override
    public final void onCallStateChanged(final SipCall call, final int state,
                                         final boolean secondaryCall) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 3:
                        if (call.isIncoming()) {
                            if (audioRouter != null) {
                                audioRouter.updateCallState(CallState.RINGING,
                                        secondaryCall, call.getRemoteUri());
                            }
                        } else if (audioRouter != null) {
                            audioRouter.updateCallState(CallState.DIALING,
                                    secondaryCall, call.getRemoteUri());
                        }
                        break;
                    case 6:
                        setCallStatus(CallState.STOP, secondaryCall);
                        endCall(call.getCallId());
                        break;
                    default:
                        break;
                }
                if (mainFragment.isAdded()) {
                    mainFragment.onCallStateChanged(call.getCallId(), state);
                }
            }
        });
    }

    @Override
    public final void onCallAdded(final SipCall call) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainFragment.isAdded()) {
                    audioRouter.setActive(true);
                    if (mainFragment.calls.isEmpty() || call.isConfirmed()) {
                        mainFragment.activeCallId = call.getCallId();
                    }
                    mainFragment.calls.put(call.getCallId(), call);
                    mainFragment.updateCallViews();
                }
            }
        });
    }

    @Override
    public final void onCallIdRelocated(final int callId, final int newCallId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainFragment.isAdded()) {
                    SipCall call = mainFragment.calls.remove(callId);
                    if (call != null) {
                        mainFragment.calls.put(newCallId, call);
                        if (callId == mainFragment.activeCallId) {
                            mainFragment.activeCallId = newCallId;
                        }
                        mainFragment.updateCallViews();
                    }
                }
            }
        });
    }

    @Override
    public final void onCallRemoved(final SipCall call) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainFragment.isAdded()) {
                    if (audioRouter != null) {
                        audioRouter.setActive(false);
                    }
                    mainFragment.onCallRemoved(call);
                }
            }
        });
    }

    @Override
    public final void onCallUpdated(final SipCall call) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean videoEnable = call.isVideoStarted();
                boolean videoRemoteEnable = call.isVideoAccepted();
                updateVideoViews(videoEnable, videoRemoteEnable, true);
                if (!videoEnable && !videoRemoteEnable) {
                    audioRouter.setAudioDevice(AudioRoute.EARPIECE);
                } else {
                    audioRouter.setAudioDevice(AudioRoute.SPEAKER_PHONE);
                }
            }
        });
    }

    @Override
    public final void onReset() {
        Toast.makeText(this, R.string.call_no_active_call, Toast.LENGTH_LONG).show();
        if (audioRouter != null) {
            audioRouter.release();
            audioRouter = null;
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * With any video the panel auto-hides, the renderers are laid out and the background is
     * cleared. Without video the panel stays shown, with any pending hide cancelled, over a
     * gradient. Only a true changeVideoEnable stores the flags, so a temporary hide during hold
     * keeps the earlier state.
     */
    private void updateVideoViews(boolean videoLocalEnable,
                                  boolean videoRemoteEnable, boolean changeVideoEnable) {
        if (videoLocalEnable || videoRemoteEnable) {
            updateOverlayVisibility(true, true);
            updateVideoLayout(videoLocalEnable, videoRemoteEnable);
            videoView.setBackgroundResource(0);
        } else {
            updateOverlayVisibility(true, false);
            videoView.setBackgroundResource(R.drawable.bg_gradient);
        }
        if (mainFragment.isAdded()) {
            mainFragment.onVideoChanged(videoLocalEnable, videoRemoteEnable);
        }

        if (changeVideoEnable) {
            videoLocalEnabled = videoLocalEnable;
            videoRemoteEnabled = videoRemoteEnable;
        }
    }

    @Override
    public final void sendDtmf(final String tones) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peerManager.sendDtmf(tones);
            }
        });
    }

    /**
     * Creates a group from the internal call URIs, with the user as owner. When the group exists,
     * every external call is transferred without closing to a group URI built from a fixed prefix
     * and the group id, and the launcher kept in groupCall runs on finish. The other group
     * callbacks are ignored.
     */
    final void performTransferingOnConference() {
        if (callClient == null) {
            Log.w(LOG_TAG, "PerformTransferingOnConference after disconnected call");
            return;
        }
        GroupChatProvider groupChatProvider = new GroupChatProvider(
                new GroupChatCallbacks() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onGroupDeleted(String value) {
                    }

                    @Override
                    public void onGroupLoaded(GroupChatInfo info) {
                    }

                    @Override
                    public void onGroupCreated(final long groupId) {
                        groupCall = new GroupChatLauncher(CallActivity.this, groupId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Map<SipUri, Integer> callIdsMap =
                                        callClient.getCallIds();
                                for (Map.Entry<SipUri, Integer> entry :
                                        callIdsMap.entrySet()) {
                                    if (entry.getKey().isExternal()) {
                                        resumeOrDial(entry.getValue(),
                                                resolveHost(new SipUri(
                                                        "88881" + groupId)));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onMembersAdded(String value) {
                    }

                    @Override
                    public void onMemberRemoved(String value) {
                    }

                    @Override
                    public void onSubjectChanged(String value) {
                    }
                });
        // External URIs are left out of the member list and are brought in by transfer once the
        // group exists.
        String ownerNumber = VippieApplication.getSettings().getUsername();
        List<SipUri> callUris = callClient.getCallUris();
        List<GroupChatMember> membersList =
                new ArrayList<GroupChatMember>(callUris.size());
        for (SipUri sipUri : callUris) {
            if (!sipUri.isExternal()) {
                membersList.add(new GroupChatMember(sipUri.user, sipUri.displayName, ""));
            }
        }
        groupChatProvider.createGroup("", ownerNumber, membersList);
    }

    /**
     * Always passes a null remote URI; only onCallStateChanged gives the router one.
     */
    private void setCallStatus(CallState callStatus, boolean secondaryCall) {
        if (audioRouter != null) {
            audioRouter.updateCallState(callStatus, secondaryCall, null);
        }
    }

    @Override
    public final void toggleAudioOutput() {
        if (audioRouter != null) {
            audioRouter.toggleOutput();
        }
    }

    @Override
    public final void setVideoEnabled(boolean enabled) {
        // The local track is switched first, then the new state is signalled for the current
        // connection's call id.
        CallManager client = callClient;
        peerManager.setVideoEnabled(enabled);
        // This assumes peerManager.peerConnection is set when video is toggled.
        client.sendVideoState(peerManager.peerConnection.getCallId(), enabled);
    }

    @Override
    public final void showConversation(SipUri sipUri) {
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        Fragment fragment = unique.packagename.messages.CallingFragment.newInstance(sipUri);
        transaction.add(R.id.page_fragment_container, fragment, "calling.extraContentFragment");
        transaction.addToBackStack(null);
        transaction.hide(mainFragment);
        transaction.commit();
    }

    /**
     * Users starting with "950msg" or exactly "750" use the configured SIP server; all others get
     * a server looked up by number. A new URI with that host is returned.
     */
    protected static SipUri resolveHost(SipUri uri) {
        String host = "";
        if (uri.user.startsWith("950msg") || uri.user.equals("750")) {
            host = VippieApplication.getSettings().getSipServer();
        } else {
            host = SipServersManager.getServerForNumber(uri.user);
        }
        return SipUri.withHost(uri, host);
    }

    /**
     * A number known to the contacts sync is replaced by its mapped number. Otherwise, for a
     * picker selection and a user other than the special ones, "int" is prefixed. Example: unknown
     * "5551234" picked becomes "int5551234", but stays "5551234" from startExternalCall.
     */
    private static SipUri resolveUri(SipUri uri, boolean isContactSelectionEvent) {
        SipContactsSync sipContactsSync = VippieApplication.getSipManager().getContactsSync();
        if (sipContactsSync.hasNumber(uri.user)) {
            uri =
                    SipUri.create(
                            sipContactsSync.getVippieNumber(uri.user),
                            uri.host,
                            uri.displayName,
                            uri.params);
        } else if (!uri.user.startsWith("950msg") && !uri.user.equals("750") && isContactSelectionEvent) {
            uri =
                    SipUri.create(
                            "int" + uri.user,
                            uri.host,
                            uri.displayName,
                            uri.params);
        }
        return uri;
    }

    /**
     * Falls back to CallActivity when no instance is alive.
     */
    public static Class<?> getActivityClass() {
        return activityClass == null ? CallActivity.class : activityClass;
    }

    @Override
    public void registerFragment(BackHandledFragment selectedFragment) {

    }

    @Override
    public final void onRemoteVideoChanged(final int callId, final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callClient.getCallState(callId) == 5) {
                    if (enable) {
                        callClient.markVideoAccepted(callId);
                    } else {
                        callClient.sendVideoState(callId, false);
                    }
                }
            }
        });
    }


    /**
     * Static, so it reports the shared flag of whichever instance last changed it.
     */
    public static boolean isVisible() {
        return visible;
    }

    @Override
    public void finish() {
        if (groupCall != null) groupCall.execute();
        Notifications.cancelActiveCallNotification(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }
}
