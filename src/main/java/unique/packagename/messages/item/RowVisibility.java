/*
 * Audio player that changes only the visibility of its views for each player state, skipping any
 * view that is null.
 */
package unique.packagename.messages.item;

import android.app.Activity;
import android.view.View;

import unique.packagename.features.audio.AudioPlayer;

public final class RowVisibility extends AudioPlayer {

	public RowVisibility(Activity activity) {
		super(activity);
	}

	@Override
	public final void updateViewsForState(int state) {
		// State 1 shows the progress bar and loading view and hides the time views and speaker
		// button. State 2 shows all of them except the loading view. Other states leave visibility
		// as it was.
		switch (state) {
		case 1:
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			if (currentTimeView != null)
				currentTimeView.setVisibility(View.GONE);
			if (remainingTimeView != null)
				remainingTimeView.setVisibility(View.GONE);
			if (loadingView != null)
				loadingView.setVisibility(View.VISIBLE);
			if (speakerButton != null)
				speakerButton.setVisibility(View.GONE);
			break;
		case 2:
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			if (currentTimeView != null)
				currentTimeView.setVisibility(View.VISIBLE);
			if (remainingTimeView != null)
				remainingTimeView.setVisibility(View.VISIBLE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (speakerButton != null)
				speakerButton.setVisibility(View.VISIBLE);
			break;
		}
	}
}
