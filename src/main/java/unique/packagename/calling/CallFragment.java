/*
 * Base for call fragments: it keeps the calls by id and which one is active, and gives subclasses
 * helpers to fill a number label, an avatar and a state timer. Removing a call or selecting a
 * different active one calls the abstract updateCallViews so the subclass redraws. onCreate
 * creates the avatar loader and onDestroy shuts it down, so setAvatar works only between them.
 */
package unique.packagename.calling;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.sip.SipCall;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.AvatarLoader;

public abstract class CallFragment extends Fragment implements CallEventsListener {
	private AvatarLoader contactCache;
	/**
	 * Bound to the looper of the thread that constructs the fragment and passed to the avatar
	 * loader.
	 */
	private Handler handler = new Handler();

	/**
	 * Calls keyed by call id; subclasses iterate this map to lay out their panels.
	 */
	Map<Integer, SipCall> calls = new HashMap<Integer, SipCall>();
	/**
	 * -1 means no active call, and then getActiveCall returns null.
	 */
	int activeCallId = -1;

	protected final SipCall getActiveCall() {
		return this.calls.get(this.activeCallId);
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.contactCache = new AvatarLoader();
	}

	public void onDestroy() {
		this.contactCache.shutdown();
		super.onDestroy();
	}

	/**
	 * Drops the call by id, then redraws from the calls that remain.
	 */
	public void onCallRemoved(SipCall paramSipCall) {
		this.calls.remove(Integer.valueOf(paramSipCall.getCallId()));
		updateCallViews();
	}

	/**
	 * Redraws only when the first flag is set and the id differs from the active one; the third
	 * argument is not used.
	 */
	public void onCallSelected(boolean paramBoolean1, int paramInt,
			boolean paramBoolean2) {
		if ((paramBoolean1) && (paramInt != this.activeCallId)) {
			this.activeCallId = paramInt;
			updateCallViews();
		}
	}

	/**
	 * Builds the shown text from the display name after the application's display-name lookup. For
	 * a result longer than five characters, a leading "int" becomes "+" and an all-digit name gets
	 * "+" in front. For example, "int4912345" and "4912345" both show "+4912345", while "12345"
	 * stays as it is. A null display name leaves null text, which TextView shows as empty.
	 */
	protected static void setNumberText(SipCall paramSipCall, TextView paramTextView) {
		String localObject = paramSipCall.getRemoteUri().displayName;
		if (localObject != null) {
			localObject = VippieApplication.getDisplayName(localObject);
			if (localObject.length() > 5)
			{
				if (localObject.startsWith("int")) {
					localObject = localObject.replaceFirst("int", "+");
				} else if (localObject.matches("[0-9]+")) {
					if (localObject.length() > 4)
						localObject = "+" + localObject;
				}
			}
		}
		paramTextView.setText((CharSequence) localObject);
	}

	protected final void setAvatar(SipCall paramSipCall, ImageView paramImageView) {
		String number = paramSipCall.getRemoteUri().displayName;
		this.contactCache.load(number, paramImageView, getActivity(), this.handler);
	}

	protected final void setCallStateText(SipCall paramSipCall, Chronometer paramChronometer) {
		// Stopped first so a timer left running from a connected state cannot tick over the new
		// state text. States outside 1 to 6 leave the old text in place.
		paramChronometer.stop();
		switch (paramSipCall.getState()) {
		case 1:
			setStateText(paramChronometer, R.string.call_state_dialing);
			break;
		case 2:
			setStateText(paramChronometer,
					R.string.call_state_incoming);
			break;
		case 3:
			if (paramSipCall.isIncoming())
				setStateText(paramChronometer,
						R.string.call_state_incoming);
			else
				setStateText(
						paramChronometer,
						R.string.call_state_outgoing);
			break;
		case 4:
			setStateText(paramChronometer,
					R.string.call_state_connecting);
			break;
		case 5:
			// Only the active connected call gets a running timer; other connected calls show the
			// switch-call prompt.
			if (paramSipCall.getCallId() == this.activeCallId) {
				paramChronometer.setTextColor(getResources()
						.getColor(R.color.vippie_dark_gray));
				// now is the wall-clock time at boot, so subtracting it moves the connect time
				// into the elapsedRealtime timebase that Chronometer counts from. For example,
				// wall clock 1,000,000 and elapsed 400,000 give an offset of 600,000. A connect
				// time of 940,000 then gives base 340,000, and the timer reads one minute.
				long now = Calendar.getInstance().getTimeInMillis()
						- SystemClock.elapsedRealtime();
				long timeStart = paramSipCall.getConnectTime();
				paramChronometer.setBase(timeStart - now);
				paramChronometer.start();
				break;
			}
			setStateText(paramChronometer, R.string.switch_call);
			break;
		case 6:
			// A positive error code marks the ended call as failed rather than disconnected.
			if (paramSipCall.getErrorCode() > 0)
				setStateText(paramChronometer, R.string.call_state_failed);
			else
				setStateText(paramChronometer, R.string.call_state_disconnected);
		}
	}

	/**
	 * Shows a string resource in the same dark gray used for every state.
	 */
	private void setStateText(TextView paramTextView, int paramInt) {
		paramTextView.setText(paramInt);
		paramTextView.setTextColor(getResources().getColor(
				R.color.vippie_dark_gray));
	}

	/**
	 * Subclasses rebuild all their call views from calls and activeCallId.
	 */
	abstract void updateCallViews();
}
