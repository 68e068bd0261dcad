/*
 * Widgets of one inflated number row, looked up once. ContactNumbersAdapter stores the holder as
 * the row view's tag and reuses it when the view is recycled, so rebinding skips repeated
 * findViewById calls.
 */
package unique.packagename.contacts;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the views of one contact number row.
 */
final class ContactRowHolder {
	TextView typeText;
	TextView numberText;
	TextView callRateText;
	TextView smsRateText;

	LinearLayout freeRow;
	LinearLayout inviteLayout;
	ImageView inviteButton;
	ImageView freeCallButton;
	ImageView freeVideoButton;
	ImageView freeSmsButton;

	LinearLayout intRowLayout;
	LinearLayout intCallLayout;
	LinearLayout intSmsLayout;
	ProgressBar callRateProgress;
	ProgressBar smsRateProgress;
	LinearLayout shareLayout;
	
	ContactRowHolder() {
	}
}
