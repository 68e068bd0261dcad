/*
 * Drives the in-call screen and updates its widgets from the calls' state. onCreateView inflates
 * the layout and stores its widgets in the holder objects. updateCallViews then does a full
 * refresh: it rewires every button to the current active call, fills the second-call panel when
 * several calls exist, and lays out the incoming-call controls. onCallStateChanged refreshes only
 * what one call's state change affects. Every user action goes to the CallController, which is the
 * hosting activity captured in onAttach, so onAttach must run before any click or refresh. Some
 * listeners capture the call they were wired for, while others read the calls map and activeCallId
 * from CallFragment at click time.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipUri;

import java.util.Arrays;
import java.util.Iterator;

import org.webrtc.RendererCommon;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.widget.ActionCallback;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.dialer.widget.ScreenLock;
import unique.packagename.util.Notifications;
import unique.packagename.util.ScreenUtils;

public final class CallingFragment extends CallFragment {
    /**
     * Holder for the active call's views; only its info panel, avatar, address and timer are
     * filled, so its button fields stay unset.
     */
    private CallInfoViews activeCallViews = new CallInfoViews(this);

    /**
     * Holder for the other call when more than one exists, including its switch, answer and end
     * buttons.
     */
    private CallInfoViews secondCallViews = new CallInfoViews(this);

    private MainButtonViews mainButtonViews = new MainButtonViews(this);

    OperationViews operationViews = new OperationViews(this);

    private BottomPanelViews bottomPanelViews = new BottomPanelViews(this);

    private ScreenLockViews screenLockViews = new ScreenLockViews(this);

    Dialpad dialpad;

    CallController controller;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement CallController, or this cast throws
        // ClassCastException when the fragment attaches.
        controller = (CallController) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.new_calling_active_call, container, false);

        activeCallViews.infoPanel = view.findViewById(R.id.active_call_info_panel);
        activeCallViews.avatarView = (ImageView) view.findViewById(R.id.active_call_avatar);
        activeCallViews.uriView = (TextView) view.findViewById(R.id.active_call_uri);
        activeCallViews.timeView = (Chronometer) view.findViewById(R.id.active_call_time);
        // The timer starts with no text until setCallStateText runs for a call.
        activeCallViews.timeView.setText("");

        secondCallViews.infoPanel = view.findViewById(R.id.second_call_info_panel);
        secondCallViews.avatarView = (ImageView) view.findViewById(R.id.second_call_avatar);
        secondCallViews.uriView = (TextView) view.findViewById(R.id.second_call_uri);
        secondCallViews.timeView = (Chronometer) view.findViewById(R.id.second_call_time);
        secondCallViews.switchButton = (ImageView) view.findViewById(R.id.second_switch_btn);
        secondCallViews.audioButton = (ImageView) view.findViewById(R.id.second_call_audio_btn);
        secondCallViews.videoButton = (ImageView) view.findViewById(R.id.second_call_video_btn);
        secondCallViews.endButton = (ImageView) view.findViewById(R.id.second_call_end_btn);

        operationViews.panel = view.findViewById(R.id.active_call_operations_panel);
        operationViews.speakerButton = (ImageView) view.findViewById(R.id.active_call_toggle_speaker);
        operationViews.micButton = (ImageView) view.findViewById(R.id.active_call_toggle_mic);
        operationViews.holdButton = (ImageView) view.findViewById(R.id.active_call_toggle_hold);
        // Hold and video toggles start disabled; onCallSelected enables them when a selection is
        // originated by the user.
        operationViews.holdButton.setEnabled(false);
        operationViews.videoButton = (ImageView) view.findViewById(R.id.active_call_toggle_video);
        operationViews.videoButton.setEnabled(false);

        operationViews.fullScreenButton = (ImageView) view.findViewById(R.id.video_full_screen);
        // These video-only buttons stay hidden until onVideoChanged shows them.
        operationViews.fullScreenButton.setVisibility(View.GONE);
        operationViews.changeCameraButton = (ImageView) view.findViewById(R.id.video_change_camera);
        operationViews.changeCameraButton.setVisibility(View.GONE);

        bottomPanelViews.panel = view.findViewById(R.id.active_call_bottom_panel);
        bottomPanelViews.chatButton = (ImageView) view.findViewById(R.id.active_call_chat);
        bottomPanelViews.dialpadButton = (ImageView) view.findViewById(R.id.active_call_dialpad);
        bottomPanelViews.addCallButton = (ImageView) view.findViewById(R.id.calling_more_add_call);
        bottomPanelViews.transferButton = (ImageView) view.findViewById(R.id.calling_more_transfer);

        mainButtonViews.panel = view.findViewById(R.id.calling_main_buttons_panel);
        mainButtonViews.acceptButton = (ImageView) view.findViewById(R.id.active_main_accept_call);
        mainButtonViews.acceptVideoButton = (ImageView) view
                .findViewById(R.id.active_main_accept_video);
        mainButtonViews.endButton = (ImageView) view.findViewById(R.id.active_main_call_end);

        screenLockViews.panel = view
                .findViewById(R.id.active_call_screenlock_incoming_call_operations_panel);
        screenLockViews.lockView = (ScreenLock) view
                .findViewById(R.id.active_call_screenlock_incoming_call_operations);
        // Hidden until updateIncomingCallLayout finds an unanswered incoming call while the
        // keyguard is locked.
        screenLockViews.panel.setVisibility(View.INVISIBLE);

        dialpad = (Dialpad) view.findViewById(R.id.calling_dialpad);
        // dialpadKeyListener is declared at the end of the class, but as a field initializer it is
        // already set before onCreateView runs.
        dialpad.setOnlyDigits(true);
        dialpad.setListener(dialpadKeyListener);
        dialpad.hideDialpadViews();

        return view;
    }

    /**
     * With no call the button reads as muted without asking the controller; otherwise selected
     * mirrors the controller's mute state.
     */
    final void updateMicButton(SipCall call) {
        boolean isMute = true;

        if (call != null)
            isMute = controller.isMicrophoneMuted();

        operationViews.micButton.setSelected(isMute);
    }

    /**
     * Chat is enabled only for a confirmed call; updateCallViews may disable it again afterwards
     * for the numbers noted there.
     */
    private void updateChatButton(SipCall call) {
        if (call.isConfirmed()) {
            bottomPanelViews.chatButton.setEnabled(true);
        } else {
            bottomPanelViews.chatButton.setEnabled(false);
        }
    }

    private void updateDialpadButton(SipCall call) {
        bottomPanelViews.dialpadButton.setEnabled(call.isConfirmed());
    }

    /**
     * Confirmed or outbound calls show only the end button; an unanswered inbound call shows end
     * and accept, plus accept-with-video when video was requested.
     */
    private void updateMainButtons(SipCall call) {
        if (call.isConfirmed() || call.isOutbound()) {
            mainButtonViews.endButton.setVisibility(View.VISIBLE);
            mainButtonViews.acceptButton.setVisibility(View.GONE);
            mainButtonViews.acceptVideoButton.setVisibility(View.GONE);
        } else {
            mainButtonViews.endButton.setVisibility(View.VISIBLE);
            mainButtonViews.acceptButton.setVisibility(View.VISIBLE);

            if (call.isVideoRequested()) {
                mainButtonViews.acceptVideoButton.setVisibility(View.VISIBLE);
            } else {
                mainButtonViews.acceptVideoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For an incoming call that is neither confirmed nor disconnected, the operation and bottom
     * panels are hidden. If the keyguard is locked, the ScreenLock panel replaces every other
     * panel; otherwise the main buttons are set by updateMainButtons. Any other state hides the
     * lock panel and accept buttons and restores the normal panels.
     */
    private void updateIncomingCallLayout(SipCall call) {
        if (call.isIncoming() && !call.isConfirmed() && !call.isDisconnected()) {
            bottomPanelViews.panel.setVisibility(View.INVISIBLE);
            operationViews.panel.setVisibility(View.INVISIBLE);
            if (ScreenUtils.isKeyguardLocked(getActivity())) {
                // Skipped when the lock panel is already visible, so repeated refreshes do not
                // reset it or its video option.
                if (screenLockViews.panel.getVisibility() != View.VISIBLE) {
                    bottomPanelViews.panel.setVisibility(View.GONE);
                    operationViews.panel.setVisibility(View.GONE);
                    mainButtonViews.panel.setVisibility(View.GONE);
                    screenLockViews.panel.setVisibility(View.VISIBLE);

                    screenLockViews.lockView.setVideoEnabled(call.isVideoRequested());
                }
            } else {
                screenLockViews.panel.setVisibility(View.GONE);

                updateMainButtons(call);
            }
        } else {
            mainButtonViews.acceptButton.setVisibility(View.GONE);
            mainButtonViews.acceptVideoButton.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the lock panel's space in the layout.
            screenLockViews.panel.setVisibility(View.INVISIBLE);
            operationViews.panel.setVisibility(View.VISIBLE);
            mainButtonViews.panel.setVisibility(View.VISIBLE);
            bottomPanelViews.panel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateCallViews() {
        new StringBuilder().append("onCallsMapChanged map:").append(Arrays.toString(calls.values().toArray()));

        // Nothing is updated when there is no active call.
        final SipCall call = getActiveCall();

        if (call != null) {
            // Listeners are replaced on every refresh and capture this call, so they act on the
            // call that was active at the last refresh.
            mainButtonViews.endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.hangupCall(call.getCallId());
                }
            });
            mainButtonViews.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.answerCall(call.getCallId(), false);
                }
            });
            mainButtonViews.acceptVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.answerCall(call.getCallId(), true);
                }
            });
            // On the lock panel, onReady hangs up, onDone answers with video and onReset answers
            // audio-only.
            screenLockViews.lockView.setScreenLockListener(new ActionCallback() {
                @Override
                public void onReady() {
                    controller.hangupCall(call.getCallId());
                }

                @Override
                public void onDone() {
                    controller.answerCall(call.getCallId(), true);
                }

                @Override
                public void onReset() {
                    controller.answerCall(call.getCallId(), false);
                }
            });

            boolean videoEnabled = call.isVideoRequested();

            screenLockViews.lockView.setVideoEnabled(videoEnabled);

            operationViews.speakerButton.setSelected(controller.isSpeakerphoneOn());
            operationViews.speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.toggleAudioOutput();
                }
            });
            operationViews.micButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the mute state, then re-reads it from the controller to set the
                    // button.
                    controller.setMuted(!controller.isMicrophoneMuted());
                    updateMicButton(call);
                }
            });
            operationViews.holdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Holds or resumes the call and shows the new hold state.
                    operationViews.holdButton.setSelected(controller.toggleHold());
                }
            });
            operationViews.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's selected state drives the toggle: unselected asks for video on.
                    // The button then shows the requested state, and onVideoChanged may set it
                    // again later.
                    boolean isEnabled = !operationViews.videoButton.isSelected();

                    controller.setVideoEnabled(isEnabled);

                    operationViews.videoButton.setSelected(isEnabled);
                }
            });
            operationViews.changeCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.switchCamera();
                }
            });
            operationViews.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RendererCommon.ScalingType scalingType = controller.toggleVideoScaling();

                    // Switches the scaling type and shows the icon for the new one.
                    if (RendererCommon.ScalingType.SCALE_ASPECT_FILL.equals(scalingType)) {
                        operationViews.fullScreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
                    } else {
                        operationViews.fullScreenButton.setImageResource(R.drawable.ic_action_full_screen);
                    }
                }
            });
            bottomPanelViews.addCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decided at click time: with more than one call this merges them into a
                    // conference, otherwise it starts adding another call; updateAddCallButton
                    // shows the matching icon.
                    if (calls.size() > 1)
                        controller.conferenceCall();
                    else
                        controller.onAddPhone();
                }
            });
            bottomPanelViews.transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses activeCallId as it is at click time, not the captured call.
                    controller.transferToPhone(activeCallId);
                }
            });
            bottomPanelViews.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the active call at click time.
                    controller.showConversation(getActiveCall().getRemoteUri());
                }
            });

            bottomPanelViews.dialpadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button always animates the dialpad; hiding turns off vibration and key
                    // sounds before the dialpad goes away.
                    boolean animate = true;

                    if (isDialpadVisible()) {
                        dialpad.setVibration(false);
                        dialpad.setSounds(false);

                        if (animate) {
                            Animation a = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.dialpad_animation);
                            dialpad.startAnimation(a);
                        }
                        dialpad.setVisibility(View.GONE);
                    } else if (!isDialpadVisible()) {
                        dialpad.setVisibility(View.VISIBLE);
                        if (animate) {
                            Animation a = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.dialpad_animation2);
                            dialpad.startAnimation(a);
                        }

                        AccountSettings settings = VippieApplication.getSettings();

                        // The vibration and sound flags are taken from the account's vibration and
                        // key-tone settings, not from the dialpad's own settings.
                        dialpad.setVibration(settings.isVibrationEnabled());
                        dialpad.setSounds(settings.isKeytonesEnabled());
                    }
                }
            });

            // Every refresh re-posts the active-call notification and refills the active call's
            // address, avatar and state text.
            Notifications.showActiveCallNotification(getActivity(), call);
            setNumberText(call, activeCallViews.uriView);
            setAvatar(call, activeCallViews.avatarView);
            setCallStateText(call, activeCallViews.timeView);

            if (calls.size() > 1) {
                // Every non-active call is written into the single set of second-call views, so
                // when several qualify, the one iterated last stays shown.
                for (final SipCall otherCall : calls.values()) {
                    if (otherCall.getCallId() != call.getCallId()) {
                        new StringBuilder().append("second call:").append(otherCall.getCallId());
                        secondCallViews.infoPanel.setVisibility(View.VISIBLE);
                        setNumberText(otherCall, secondCallViews.uriView);
                        setAvatar(otherCall, secondCallViews.avatarView);
                        secondCallViews.audioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                controller.answerCall(otherCall.getCallId(), false);
                            }
                        });
                        secondCallViews.videoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                controller.answerCall(otherCall.getCallId(), true);
                            }
                        });
                        secondCallViews.endButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                controller.hangupCall(otherCall.getCallId());
                            }
                        });
                        updateSecondCallButtons(otherCall);
                        setCallStateText(otherCall, secondCallViews.timeView);
                    }
                }
            } else {
                secondCallViews.infoPanel.setVisibility(View.GONE);
            }

            updateMicButton(call);
            updateChatButton(call);
            updateDialpadButton(call);

            // No video and no chat for the numbers 750 and 950msg*
            SipUri uri = call.getRemoteUri();

            // Placed after updateChatButton, so the disabled chat state takes precedence for these
            // numbers.
            if (uri.user.equals("750") || uri.user.startsWith("950msg")) {
                operationViews.videoButton.setVisibility(View.INVISIBLE);
                bottomPanelViews.chatButton.setEnabled(false);
            }

            updateMainButtons(call);

            // hasConference is true whenever more than one call is in the map.
            updateAddCallButton(call, calls.size() > 1);
            updateTransferButton(call);
            // Runs last because it may hide panels that the earlier steps configured.
            updateIncomingCallLayout(call);
        }
    }

    @Override
    public void onCallStateChanged(int callId, int state) {
        new StringBuilder().append("onCallStateChanged id:").append(callId).append(" state:")
                .append(state);
        // State changes for ids not in the calls map are ignored.
        SipCall call = calls.get(callId);
        if (call != null) {
            call.setState(state);
            // Only the active call drives the main, dialpad, add, transfer and chat buttons; any
            // other call updates just the second-call panel.
            if (callId == activeCallId) {
                updateMainButtons(call);
                updateDialpadButton(call);
                updateAddCallButton(call, calls.size() > 1);
                updateTransferButton(call);
                updateChatButton(call);
                updateIncomingCallLayout(call);
                setCallStateText(call, activeCallViews.timeView);
                // While the active call is connected or ended, the second-call panel can be tapped
                // to switch calls.
                secondCallViews.infoPanel.setClickable(call.isDisconnected() || call.isConfirmed());
            } else {
                updateSecondCallButtons(call);
                setCallStateText(call, secondCallViews.timeView);
                // For a non-active call, the panel is clickable only when that call is confirmed.
                secondCallViews.infoPanel.setClickable(call.isConfirmed());
            }
        }
    }

    @Override
    public void onCallRemoved(SipCall call) {
        // The active call is kept; removal is passed to CallFragment only for other calls.
        if (call.getCallId() != activeCallId)
            super.onCallRemoved(call);
    }

    /**
     * Enabled only for a confirmed call, with the merge icon when more than one call exists and
     * the add icon otherwise. An unconfirmed call keeps whatever icon was last set.
     */
    private void updateAddCallButton(SipCall call, boolean hasConference) {
        if (call.isConfirmed()) {
            if (hasConference) {
                bottomPanelViews.addCallButton.setImageResource(R.drawable.ic_calling_merge_call_active);
                bottomPanelViews.addCallButton.setEnabled(true);
            } else {
                bottomPanelViews.addCallButton.setImageResource(R.drawable.button_calling_add_call);
                bottomPanelViews.addCallButton.setEnabled(true);
            }
        } else {
            bottomPanelViews.addCallButton.setEnabled(false);
        }
    }

    private void updateTransferButton(SipCall call) {
        if (call.isConfirmed()) {
            bottomPanelViews.transferButton.setEnabled(true);
        } else {
            bottomPanelViews.transferButton.setEnabled(false);
        }
    }

    /**
     * A held incoming second call shows the answer buttons (video only if requested) and the end
     * button, and its panel has no click listener. Any other state shows the switch button instead
     * and makes a panel tap switch calls.
     */
    private void updateSecondCallButtons(SipCall call) {
        if (call.isIncoming() && call.isHeld()) {
            secondCallViews.audioButton.setVisibility(View.VISIBLE);
            if (call.isVideoRequested()) {
                secondCallViews.videoButton.setVisibility(View.VISIBLE);
            } else {
                secondCallViews.videoButton.setVisibility(View.GONE);
            }
            secondCallViews.endButton.setVisibility(View.VISIBLE);
            secondCallViews.switchButton.setVisibility(View.GONE);

            secondCallViews.infoPanel.setOnClickListener(null);
        } else {
            secondCallViews.audioButton.setVisibility(View.GONE);
            secondCallViews.videoButton.setVisibility(View.GONE);
            secondCallViews.endButton.setVisibility(View.GONE);
            secondCallViews.switchButton.setVisibility(View.VISIBLE);

            secondCallViews.infoPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drop ended calls before refreshing
                    Iterator<SipCall> iter = calls.values().iterator();
                    // Removing through the values iterator removes those entries from the calls
                    // map itself.
                    while (iter.hasNext()) {
                        SipCall call = iter.next();
                        if (call.isDisconnected())
                            iter.remove();
                    }
                    controller.switchToOtherCall();
                }
            });
        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    final boolean isDialpadVisible() {
        return (dialpad.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onCallSelected(boolean originatedByUser, int callId, boolean reselect) {
        super.onCallSelected(originatedByUser, callId, reselect);

        // A user-originated selection enables hold and video. Any other selection disables them
        // only when it concerns the active call, and otherwise leaves them as they are.
        if (originatedByUser) {
            operationViews.holdButton.setEnabled(true);
            operationViews.videoButton.setEnabled(true);
        } else if (callId == activeCallId) {
            operationViews.holdButton.setEnabled(false);
            operationViews.videoButton.setEnabled(false);
        }
    }

    @Override
    public void onVideoChanged(boolean isEnabled, boolean remotelyChanged) {
        // Video on shows the camera and full-screen buttons. Video off hides the camera button and
        // keeps full screen only when the remote side made the change.
        if (isEnabled) {
            // it's on
            operationViews.videoButton.setSelected(true);
            operationViews.changeCameraButton.setVisibility(View.VISIBLE);
            operationViews.fullScreenButton.setVisibility(View.VISIBLE);
        } else {
            // it's off

            operationViews.videoButton.setSelected(false);
            operationViews.changeCameraButton.setVisibility(View.GONE);

            if (remotelyChanged) {
                operationViews.fullScreenButton.setVisibility(View.VISIBLE);
            } else {
                operationViews.fullScreenButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSpeakerChanged(boolean enabled) {
        // The speaker click handler only asks the controller to toggle, so the button's selected
        // state comes from this callback and from the refresh in updateCallViews.
        operationViews.speakerButton.setSelected(enabled);
    }

    /**
     * Built with the field initializers, so it exists before onCreateView hands it to the dialpad.
     */
    private DialpadKeyListener dialpadKeyListener = new DialpadKeyListener(this);
}
