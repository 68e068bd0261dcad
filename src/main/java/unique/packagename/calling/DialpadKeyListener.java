/*
 * Receives the in-call dialpad's events for the calling fragment: a hide request toggles the
 * dialpad's visibility, and a typed digit is sent as DTMF through the fragment's controller. The
 * other callbacks do nothing.
 */
package unique.packagename.calling;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.northeastvoip.ocy.R;
import com.jalvatra.settings.AccountSettings;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.widget.DialpadListener;
import unique.packagename.features.rates2.RateInfo;

final class DialpadKeyListener implements DialpadListener {
	final CallingFragment fragment;

	DialpadKeyListener(CallingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onVoicemailRequested() {

	}

	@Override
	public void onHideRequested() {
		// Unlike the fragment's own dialpad button, this toggle is not animated; vibration and key
		// sounds are cleared on hide and restored from account settings on show.
		boolean animate = false;
		if (fragment.isDialpadVisible()) {
			fragment.dialpad.setVibration(false);
			fragment.dialpad.setSounds(false);

			if (animate) {
				Animation a = AnimationUtils.loadAnimation(fragment.getActivity(),
						R.anim.dialpad_animation);
				fragment.dialpad.startAnimation(a);
			}
			fragment.dialpad.setVisibility(View.GONE);
		} else if (!fragment.isDialpadVisible()) {
			fragment.dialpad.setVisibility(View.VISIBLE);
			if (animate) {
				Animation a = AnimationUtils.loadAnimation(fragment.getActivity(),
						R.anim.dialpad_animation2);
				fragment.dialpad.startAnimation(a);
			}

			AccountSettings settings = VippieApplication.getSettings();

			fragment.dialpad.setVibration(settings.isVibrationEnabled());
			fragment.dialpad.setSounds(settings.isKeytonesEnabled());
		}
	}

	@Override
	public void onButtonPressed(int id) {

	}

	@Override
	public void onNumberChanged(String number, int cursorPos) {

		// Only when cursorPos is 0 is the last character of number sent; for example, number "12"
		// sends "2".
		if (cursorPos == 0) {
			int length = number.length();
			char toSend = number.substring(length - 1, length).charAt(
					0);

			fragment.controller.sendDtmf(String.valueOf(toSend));
		}
	}

	@Override
	public void onRateReceived(RateInfo info) {
	}
}
