/*
 * Offers radio buttons for choosing a number or name and returns the choice to the caller. Each
 * onResume clears or creates the radio group, starts a DidProvider whose listener posts its UI
 * work to handler, and starts a ProfileLoadTask. When numbers arrive the rows are rebuilt and one
 * is preselected, with its index kept in selectedIndex. On finish, a checked row other than the
 * preselected one is returned as RESULT_OK with its trimmed text as the Intent action, while the
 * preselected row gives RESULT_CANCELED. progressDialog is shared with ShowWaitDialog and
 * DismissWaitDialog and is set back to null whenever the dialog is dismissed.
 */
package unique.packagename.features.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.northeastvoip.ocy.R;
import com.jalvatra.settings.AccountSettings;

import java.util.ArrayList;
import java.util.TreeMap;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.did.AreaOffer;
import unique.packagename.features.did.DidNumber;
import unique.packagename.features.did.DidOffer;
import unique.packagename.features.did.DidProvider;
import unique.packagename.features.did.DidProviderListener;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.MainTextView;

/**
 * Screen for choosing which number or name to show; the rows are the own phone number, any pending
 * display name, then each loaded number, in that order.
 */
public class UserDidNumberActivity extends BaseActionBarActivity {
	/**
	 * Created during construction on the main thread, so the runnables posted from the DidProvider
	 * callbacks run on the UI thread.
	 */
	Handler handler = new Handler();
	DidProvider didLoader;
	/**
	 * Index into didOptions of the row preselected when numbers load; finish compares the checked
	 * button against this row to decide whether the choice changed.
	 */
	private int selectedIndex;

	/**
	 * Rows in the order they were added to radioGroup; it stays null until numbers load, which
	 * finish checks for.
	 */
	ArrayList<DidRadioButton> didOptions;
	RadioGroup radioGroup;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dids_details);
		context = this;
	}

	/** Populates layout with data. */
	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		super.onResume();
		// The group survives across resumes, so its old rows are removed before a new load adds
		// them again; the first resume creates it inside radiogroup_holder instead.
		if (radioGroup != null) {
			radioGroup.removeAllViews();
		} else {
			final LinearLayout buttonHolder = (LinearLayout) findViewById(R.id.radiogroup_holder);
			radioGroup = new RadioGroup(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonHolder.addView(radioGroup, params);
		}

		// A new provider and listener are created on every resume, and only the numbers-loaded and
		// loading-finished callbacks do any work.
		didLoader = new DidProvider(context, new DidProviderListener() {
			@Override
			public void onAreasLoaded(ArrayList<AreaOffer> offers) {

			}

			@Override
			public void onNumbersLoaded(ArrayList<DidNumber> numbers) {
				final ArrayList<DidNumber> nums = numbers;
				
				handler.post(new Runnable() {
					public void run() {
						// Replaced with a fresh list on each load, sized with room for the phone
						// and display-name rows ahead of the loaded numbers.
						didOptions = new ArrayList<DidRadioButton>(nums.size() + 2);
						AccountSettings settings = VippieApplication
								.getSettings();
						String phoneNumber = settings.getPhoneNumber();
						String displayName = getIntent().getStringExtra(
								"settings_key_display_name");
						// A blank phone number gets no row, so row 0 may then hold the display
						// name or the first loaded number.
						if (!StringUtils2.isBlank(phoneNumber)) {
							DidRadioButton b = new DidRadioButton(
									UserDidNumberActivity.this, context);
							styleRadioButton(b);
							b.setNumber(phoneNumber);
							radioGroup.addView(b);
							didOptions.add(b);
						}

						if (!TextUtils.isEmpty(pendingDisplayName)) {
							DidRadioButton b = new DidRadioButton(
									UserDidNumberActivity.this, context);
							styleRadioButton(b);
							b.setNumber(pendingDisplayName);
							radioGroup.addView(b);
							didOptions.add(b);
						}

						for (int i = 0; i < nums.size(); i++) {
							DidRadioButton b = new DidRadioButton(
									UserDidNumberActivity.this, context);
							styleRadioButton(b);
							radioGroup.addView(b);
							// Loaded numbers are set through setNumberText with true, unlike the
							// first two rows, which use setNumber.
							b.setNumberText(nums.get(i).phoneNumber, true);

							didOptions.add(b);

						}
						String current = settings.getPhoneNumber();
						// The display name passed in the intent is tried first; only when no row
						// matches is the phone number selected, falling back to the first row.
						boolean isMSISDN = selectMatching(displayName, false);
						// For rows [phone, name, n1, n2] and a display name equal to n2,
						// selectMatching checks row 3 and returns true, so selectNumber is
						// skipped; with no match, the row equal to the phone number is checked, or
						// row 0 if there is none.
						if (!isMSISDN) {
							selectNumber(current);
						}
					}
				});
			}

			@Override
			public void onCountriesLoaded(TreeMap<String, DidOffer[]> offers) {

			}

			@Override
			public void onLoadingStarted() {

			}

			@Override
			public void onLoadingFinished() {
				handler.post(new Runnable() {
					public void run() {
						// The dismiss listener also clears the field, so the null check covers a
						// dialog the user has already dismissed.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
			}

			@Override
			public void onNumberPurchased(DidNumber number) {

			}

			@Override
			public void onNumberCancelled() {

			}

			@Override
			public void onPurchaseFailed() {

			}

			@Override
			public void onPurchaseSuccess() {


			}

			@Override
			public void onNumbersLoadFailed() {

			}

		});

		new ProfileLoadTask(this, (byte) 0).execute(new Void[0]);

		// Set on each resume, which replaces the previous listener; the new listener's remembered
		// button starts as null.
		this.radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					private RadioButton previousButton;

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton button = (RadioButton) group
								.findViewById(checkedId);
						// The checked row is highlighted and the previously checked one returns to
						// the normal colour; on the first check there is no previous button to
						// reset.
						button.setTextColor(getResources().getColor(
								R.color.vippie_red));

						if (previousButton != null) {
							previousButton.setTextColor(getResources().getColor(
									R.color.text_noneditable));
						}

						previousButton = button;
					}
				});
	}

	private void styleRadioButton(RadioButton b) {
		b.setTextColor(getResources().getColor(R.color.text_noneditable));
		MainTextView.setCustomFont(b);
	}

	/**
	 * When several rows match, the last one wins because the loop does not stop. When none match,
	 * row 0 is checked, which throws if didOptions is empty.
	 */
	final void selectNumber(String current) {
		int size = didOptions.size();
		boolean found = false;

		for (int i = 0; i < size; i++) {
			// text is trimmed to drop surrounding whitespace
			if (didOptions.get(i) != null
					&& didOptions.get(i).getText().toString().trim()
							.equals(current)) {
				selectedIndex = i;
				didOptions.get(i).setChecked(true);
				found = true;
			}
		}
		if (!found) {
			didOptions.get(0).setChecked(true);
			selectedIndex = 0;
		}
	}

	/**
	 * Uses the same matching as selectNumber but has no fallback. When no row matches, matched is
	 * returned unchanged, so passing false gives whether any row matched; a null current never
	 * matches.
	 */
	final boolean selectMatching(String current, boolean matched) {
		int size = didOptions.size();

		for (int i = 0; i < size; i++) {
			// text is trimmed to drop surrounding whitespace
			if (didOptions.get(i) != null
					&& didOptions.get(i).getText().toString().trim()
							.equals(current)) {
				selectedIndex = i;
				didOptions.get(i).setChecked(true);
				matched = true;
			}
		}

		return matched;
	}
			
	@Override
	public void finish() {
		// getCheckedRadioButtonId returns -1 when nothing is checked, and then no result is set.
		int index = radioGroup.getCheckedRadioButtonId();
		if (index != -1) {
			RadioButton button = (RadioButton) radioGroup.findViewById(index);

			if (button != null) {

				// Keeping the preselected row, or finishing before numbers load, cancels; choosing
				// another row returns its trimmed text, so a row reading " 555 " gives the action
				// "555".
				if (didOptions == null
						|| didOptions.get(selectedIndex) == button) {
					this.setResult(RESULT_CANCELED);
				} else {
					String option = button.getText().toString().trim();
					Intent data = new Intent(option);
					this.setResult(RESULT_OK, data);
				}
			}
		}
		super.finish();
	}

	ProgressDialog progressDialog;
	String pendingDisplayName;

	/** Shows the wait dialog unless one is already showing. */
	void showProgressDialog() {
		// The dialog itself is created later on the handler by ShowWaitDialog.
		if (progressDialog == null || !progressDialog.isShowing()) {
			handler.post(new ShowWaitDialog(this));
		}
	}

	// Actionbar overrides:
	@Override
	public final String getActionBarTitle() {
		return getString(R.string.settings_screen_display_name);
	}

	static final class ShowWaitDialog implements Runnable {
		final UserDidNumberActivity activity;

		ShowWaitDialog(UserDidNumberActivity activity) {
			this.activity = activity;
		}

		public void run() {
			activity.progressDialog = ProgressDialog.show(activity.context, "",
					activity.getString(R.string.please_wait));
			// The dialog can be cancelled with back or an outside touch, and the dismiss listener
			// nulls the field so showProgressDialog can show a new dialog later.
			activity.progressDialog.setCancelable(true);
			activity.progressDialog.setCanceledOnTouchOutside(true);
			activity.progressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							activity.progressDialog = null;
						}
					});
		}
	}

	static final class DismissWaitDialog implements Runnable {
		final UserDidNumberActivity activity;

		DismissWaitDialog(UserDidNumberActivity activity) {
			this.activity = activity;
		}

		/**
		 * Does the same as the runnable in the loading-finished callback.
		 */
		public void run() {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}

		}
	}
}
