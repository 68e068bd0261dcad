/*
 * Handles the floating dialpad button: plays a fade from full to 80 percent opacity on the tapped
 * view, then starts the dialer activity from the fragment.
 */
package unique.packagename.callslog;

import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import unique.packagename.dialer.DialerFragmentActivity;

final class DialpadClickListener implements View.OnClickListener {
	final CallLogFragment fragment;

	DialpadClickListener(CallLogFragment callLogFragment) {

		fragment = callLogFragment;
	}

	@Override
	public void onClick(View view)
	{
		final AlphaAnimation alphaChange = new AlphaAnimation(1F, 0.8F);
		view.startAnimation(alphaChange);

			final Intent dialerIntent = new Intent(fragment.getActivity(), DialerFragmentActivity.class);
			fragment.startActivity(dialerIntent);
	}
}
