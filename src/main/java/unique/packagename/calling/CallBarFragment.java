/*
 * Shows the current calls in two panels of a call bar. Calls whose remote user starts with "88881"
 * go to the primary panel, and all others go to the secondary panel, which adds answer,
 * video-answer, mute, speaker and merge controls. onAttach stores the host activity, onCreateView
 * binds each panel's views and wires shared mute and speaker listeners, and updateCallViews walks
 * the inherited call map to fill both panels and decide which are visible. onCallStateChanged
 * refreshes only the state text and secondary controls of one call. The listeners forward every
 * action to the host.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.sip.SipCall;

import java.util.Arrays;
import java.util.Iterator;

public final class CallBarFragment extends CallFragment {
	/**
	 * Set by the cast in onAttach, so the attaching activity must implement CallController or a
	 * ClassCastException is thrown.
	 */
	CallController host;
	/**
	 * Both panel holders stay empty until onCreateView fills them, so updateCallViews and
	 * onCallStateChanged need the view to exist.
	 */
	PrimaryPanel primaryPanel = new PrimaryPanel(this, (byte) 0);
	SecondaryPanel secondaryPanel = new SecondaryPanel(this, (byte) 0);
	/**
	 * Starts disabled. updateSecondaryControls enables it once the secondary call is past the
	 * incoming early stage, and the single-panel layouts disable it again.
	 */
	private ImageView mergeButton;

	public CallBarFragment() {
	}

	public final View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = paramLayoutInflater.inflate(
				R.layout.call_bar_fragment, paramViewGroup, false);
		this.primaryPanel.panel = localView.findViewById(R.id.call_panel);
		this.primaryPanel.muteButton = ((ImageView) localView
				.findViewById(R.id.call_mute_btn));
		this.primaryPanel.speakerButton = ((ImageView) localView
				.findViewById(R.id.call_speaker_btn));
		this.primaryPanel.speakerButton
				.setOnClickListener(new PrimarySpeakerListener(this));
		this.primaryPanel.endButton = ((ImageView) localView
				.findViewById(R.id.call_end_btn));
		this.primaryPanel.timer = ((Chronometer) localView
				.findViewById(R.id.call_time));

		this.secondaryPanel.panel = localView
				.findViewById(R.id.call_second_container);
		this.secondaryPanel.controlPanel = localView
				.findViewById(R.id.control_panel);
		this.secondaryPanel.uriText = ((TextView) localView
				.findViewById(R.id.call_second_uri));
		this.secondaryPanel.audioButton = ((ImageView) localView
				.findViewById(R.id.call_second_audio_btn));
		this.secondaryPanel.videoButton = ((ImageView) localView
				.findViewById(R.id.call_second_video_btn));
		this.secondaryPanel.avatar = ((ImageView) localView
				.findViewById(R.id.call_second_avatar));
		this.secondaryPanel.muteButton = ((ImageView) localView
				.findViewById(R.id.mute_btn));
		this.secondaryPanel.speakerButton = ((ImageView) localView
				.findViewById(R.id.speaker_btn));
		this.secondaryPanel.endButton = ((ImageView) localView
				.findViewById(R.id.call_second_end_btn));
		this.secondaryPanel.timer = ((Chronometer) localView
				.findViewById(R.id.call_second_time));

		this.mergeButton = ((ImageView) localView.findViewById(R.id.merge_btn));
		this.mergeButton.setEnabled(false);
		this.mergeButton.setOnClickListener(new MergeClickListener(this));

		SecondarySpeakerListener localSecondarySpeakerListener = new SecondarySpeakerListener(
				this);
		this.primaryPanel.speakerButton
				.setOnClickListener(localSecondarySpeakerListener);
		this.secondaryPanel.speakerButton
				.setOnClickListener(localSecondarySpeakerListener);
		// Seeds both speaker buttons from the host's current state; host is already set because
		// onAttach runs before onCreateView.
		if (this.host.isSpeakerphoneOn()) {
			this.primaryPanel.speakerButton.setSelected(true);
			this.secondaryPanel.speakerButton.setSelected(true);
		} else {
			this.primaryPanel.speakerButton.setSelected(false);
			this.secondaryPanel.speakerButton.setSelected(false);
		}
		// One mute listener serves both panels and keeps their selected states in step.
		MuteClickListener localSecondaryMuteListener = new MuteClickListener(
				this);
		this.primaryPanel.muteButton.setOnClickListener(localSecondaryMuteListener);
		this.secondaryPanel.muteButton.setOnClickListener(localSecondaryMuteListener);
		return localView;
	}

	public final void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		this.host = ((CallController) paramActivity);
	}

	/**
	 * Mirrors the speakerphone state on both speaker buttons, so they match whichever one was
	 * tapped.
	 */
	public final void onSpeakerChanged(boolean paramBoolean) {
		this.primaryPanel.speakerButton.setSelected(paramBoolean);
		this.secondaryPanel.speakerButton.setSelected(paramBoolean);
	}

	public final void onVideoChanged(boolean paramBoolean1, boolean paramBoolean2) {
	}

	/**
	 * Rebuilds both panels from the call map on each change. With several calls of the same kind,
	 * the one iterated last ends up shown, and HashMap order is not fixed.
	 */
	protected final void updateCallViews() {
		boolean primaryVisible = false;
		boolean secondaryVisible = false;
		new StringBuilder("onCallsMapChanged map:").append(
				Arrays.toString(this.calls.values().toArray())).toString();
		Iterator it = this.calls.values().iterator();
		while (it.hasNext()) {
			SipCall call = (SipCall) it.next();
			// The remote user prefix picks the panel; for example, user "8888123" goes primary and
			// "5551234" goes secondary.
			if (call.getRemoteUri().user.startsWith("88881")) {
				setCallStateText(call, primaryPanel.timer);

				primaryVisible = true;

				// Listeners are recreated on each pass so they capture the call now shown in that
				// panel.
				primaryPanel.endButton
						.setOnClickListener(new PrimaryHangupListener(this,
								call));
				setClickAction(call.getCallId(), primaryPanel.panel);
			} else {
				new StringBuilder("second call:").append(call.getCallId()).toString();
				setNumberText(call, secondaryPanel.uriText);

				setAvatar(call, secondaryPanel.avatar);
				secondaryPanel.audioButton
						.setOnClickListener(new SecondaryAnswerListener(this,
								call));
				secondaryPanel.videoButton
						.setOnClickListener(new SecondaryHoldListener(this,
								call));
				secondaryPanel.endButton
						.setOnClickListener(new SecondaryHangupListener(this,
								call));
				// This may enable the merge button, and the layout branch below can disable it
				// again.
				updateSecondaryControls(call);
				setCallStateText(call, secondaryPanel.timer);
				setClickAction(call.getCallId(), secondaryPanel.panel);
				secondaryVisible = true;

			}
		}

		// With both kinds present, the primary panel keeps only its timer and end button, because
		// the secondary control panel carries speaker and mute. Merge stays as
		// updateSecondaryControls left it.
		if ((primaryVisible) && (secondaryVisible)) {
			primaryPanel.panel.setVisibility(View.VISIBLE);
			primaryPanel.speakerButton.setVisibility(View.GONE);
			primaryPanel.muteButton.setVisibility(View.GONE);

			secondaryPanel.panel.setVisibility(View.VISIBLE);
			secondaryPanel.controlPanel.setVisibility(View.VISIBLE);
		} else if (primaryVisible) {
			primaryPanel.panel.setVisibility(View.VISIBLE);
			primaryPanel.speakerButton.setVisibility(View.VISIBLE);
			primaryPanel.muteButton.setVisibility(View.VISIBLE);

			secondaryPanel.panel.setVisibility(View.GONE);
			secondaryPanel.controlPanel.setVisibility(View.GONE);
			this.mergeButton.setEnabled(false);
		} else {

			primaryPanel.panel.setVisibility(View.GONE);

			secondaryPanel.panel.setVisibility(View.VISIBLE);
			secondaryPanel.controlPanel.setVisibility(View.VISIBLE);
			this.mergeButton.setEnabled(false);
		}
	}

	/**
	 * Updates the stored call's state, then refreshes only its own panel's text and controls. An
	 * id not in the map is ignored, and panel visibility is not recomputed.
	 */
	public final void onCallStateChanged(int paramInt1, int paramInt2) {
		new StringBuilder("onCallStateChanged id:").append(paramInt1)
				.append(" state:").append(paramInt2).toString();
		SipCall localSipCall = this.calls.get(paramInt1);
		if (localSipCall != null) {
			localSipCall.setState(paramInt2);
			if (localSipCall.getRemoteUri().user.startsWith("88881")) {
				setCallStateText(localSipCall, primaryPanel.timer);
			} else {
				updateSecondaryControls(localSipCall);
				setCallStateText(localSipCall, secondaryPanel.timer);
			}
		}
	}

	/**
	 * The active call's panel gets no tap action. Any other panel runs HangupAllListener, which
	 * prunes disconnected calls and asks the host to switch calls.
	 */
	private void setClickAction(int paramInt, View paramView) {
		if (paramInt == this.activeCallId)
			paramView.setOnClickListener(null);
		else
			paramView.setOnClickListener(new HangupAllListener(this));
	}

	/**
	 * An incoming call still in its early stage shows the answer button, and the video answer
	 * button only if video was requested. Any other secondary call hides both buttons and enables
	 * merge.
	 */
	private void updateSecondaryControls(SipCall paramSipCall) {
		if ((paramSipCall.isIncoming()) && (paramSipCall.isEarly())) {
			this.secondaryPanel.audioButton.setVisibility(View.VISIBLE);
			if (paramSipCall.isVideoRequested())
				this.secondaryPanel.videoButton.setVisibility(View.VISIBLE);
			else
				this.secondaryPanel.videoButton.setVisibility(View.GONE);
		} else {
			this.secondaryPanel.audioButton.setVisibility(View.GONE);
			this.secondaryPanel.videoButton.setVisibility(View.GONE);
			this.mergeButton.setEnabled(true);
		}
	}
}
