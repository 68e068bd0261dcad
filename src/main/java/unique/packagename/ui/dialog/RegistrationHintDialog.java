/*
 * Registration dialog variant showing a hint text and two link lines, with no go button. One line
 * opens the website through SettingsActivity; the other starts a support email through
 * BaseRegistrationFragment. Both lines are formatted with the app name and rendered as HTML.
 */
package unique.packagename.ui.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.settings.SettingsActivity;

public final class RegistrationHintDialog extends RegistrationDialog {

	private TextView wantToKnowText;
	private TextView needHelpText;
	/**
	 * hintText is public and not filled here, so callers supply the hint.
	 */
	public TextView hintText;

	public RegistrationHintDialog(final Activity activity) {
		super(activity);

		// Hiding go also hides the spacer, leaving only back, which dismisses.
		setGoVisible(false);

		// inflateContent returns the content container, not the hint layout's root, so the lookups
		// below search that container.
		View hintLayout = inflateContent(R.layout.registration_dialog_hint);

		hintText = (TextView) hintLayout.findViewById(R.id.registration_hint);
		wantToKnowText = (TextView) hintLayout.findViewById(R.id.registration_want_to_know);
		needHelpText = (TextView) hintLayout.findViewById(R.id.registration_need_help);

		wantToKnowText.setText(Html.fromHtml(String.format(activity.getString(R.string.registration_dialog_want_more),
				activity.getString(R.string.app_name))));
		needHelpText.setText(Html.fromHtml(String.format(activity.getString(R.string.registration_dialog_need_help),
				activity.getString(R.string.app_name))));
		wantToKnowText.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				SettingsActivity.openWebsite(activity);
			}

		});
		needHelpText.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				BaseRegistrationFragment.sendSupportEmail(activity);
			}
		});

	}

}
