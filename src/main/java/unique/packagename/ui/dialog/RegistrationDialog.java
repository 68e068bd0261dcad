/*
 * Wraps a plain Dialog around a shared registration layout made of a content area and a row of
 * back and go buttons. The constructor builds the dialog with the theme from getThemeResId and
 * looks up the fixed views. It also makes back dismiss the dialog and sets default button labels.
 * Callers and subclasses then add content with inflateContent and configure go, whose action
 * passes through a per-dialog guard that drops repeat clicks within 500 ms. show declines to
 * display once the activity is finishing.
 */
package unique.packagename.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

public class RegistrationDialog {

	/**
	 * Alias for this, used inside anonymous listeners where this would mean the listener;
	 * BackActionListener reads it too.
	 */
	RegistrationDialog self = this;

	public Dialog dialog;

	protected Activity activity;

	private TextView backText;

	private TextView goText;

	private ImageView backIcon;

	private ImageView goIcon;

	public LinearLayout backButton;

	public LinearLayout mainBackground;
	private ViewGroup mainView;
	public LinearLayout goButton;
	public View spacer;

	@SuppressWarnings("unused")
	private int layoutResId;


	private OnClickListener contentClickListener;

	
	/**
	 * getThemeResId is called here before any subclass field is initialized, so an override must
	 * return a constant, as TransparentRegistrationDialog does.
	 */
	public RegistrationDialog(final Activity activity) {
		// create a new Dialog
				this.dialog = new Dialog(activity, getThemeResId());
				
				this.activity = activity;
				
				// set the custom dialog components - text, image and button
				dialog.setContentView(R.layout.registration_dialog);

				// Main objects inside the Dialog
				mainBackground = (LinearLayout) dialog.findViewById(R.id.registration_dialog_main_bg);
				mainView = (ViewGroup) dialog.findViewById(R.id.registration_dialog_main_view);
				backButton = (LinearLayout) dialog.findViewById(R.id.registration_dialog_back);
				goButton = (LinearLayout) dialog.findViewById(R.id.registration_dialog_go);
				backIcon = (ImageView) dialog.findViewById(R.id.back_btn_icon);
				goIcon = (ImageView) dialog.findViewById(R.id.go_btn_icon);
				backText = (TextView) dialog.findViewById(R.id.back_btn_text);
				goText = (TextView) dialog.findViewById(R.id.go_btn_text);
				spacer = dialog.findViewById(R.id.registration_dialog_spacer);
				
				// The default back action only dismisses, without the click guard. A caller can
				// replace it on the public backButton with a BackActionListener, which adds
				// debouncing.
				backButton.setOnClickListener(new OnClickListener(){

					@Override
					public final void onClick(View v) {
						dialog.dismiss();
						
					}
					
				});
					
				// set default Texts
				setBackText(activity.getString(R.string.registration_back));
				setGoText(activity.getString(R.string.registration_go));
				
				mainView.setOnClickListener(contentClickListener);
	}

	/**
	 * Subclasses override this to change the window theme; the default is the platform's
	 * translucent, no-title theme.
	 */
	protected int getThemeResId() {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	public final void show() {
		// For a finishing activity, nothing is shown and only a warning is logged.
		if (!activity.isFinishing()) {
			dialog.show();
		} else {
			Log2.warning();
		}
	}

	public final void fillParentHeight() {
		ViewGroup.LayoutParams params = mainBackground.getLayoutParams();
		// With MATCH_PARENT height the background stretches to its parent's full height;
		// setLayoutParams is what applies the change.
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mainBackground.setLayoutParams(params);
	}
	
	public final void setBackText(String text) {
		// The text is wrapped in bold tags and parsed as HTML, so markup inside it is rendered
		// rather than shown literally.
		backText.setText(Html.fromHtml("<b>" + text + "</b>"));
	}

	public final void hideBackIcon() {
		backIcon.setVisibility(View.GONE);
		
		resetMargins(backText);
	}

	public final void setGoVisible(boolean visible) {
		goButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The spacer is shown and hidden together with go.
		this.spacer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * An iconResId of 0 or less keeps the current icon.
	 */
	public final void configureGo(String text, final int iconResId, final ActionCallback action) {
		setGoText(text);
		
		if (iconResId > 0) {
			goIcon.setImageResource(iconResId);
		}
		
		setGoAction(action);
	}
	
	public final void setGoText(String text) {
		goText.setText(Html.fromHtml("<b>" + text + "</b>"));
	}

	public final void hideGoIcon() {
		goIcon.setVisibility(View.GONE);
		
		resetMargins(goText);
	}

	/**
	 * One guard per dialog, shared by the go listener and any BackActionListener, and keyed by
	 * each button's view id.
	 */
	DebounceClickHandler clickGuard = new DebounceClickHandler();
	
	public final void setGoAction(final ActionCallback action) {
		// Each call replaces the previous go listener; action is invoked on every accepted click,
		// so it must be non-null.
		goButton.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				if (clickGuard.acceptClick(goButton)) {
					action.onAction(self);
				}
			}

		});
	}

	public final void setBackgroundWhite() {
		mainBackground.setBackgroundColor(activity.getResources().getColor(
				R.color.white));

	}

	public final View inflateContent(int layoutResId) {
		// A layoutResId of 0 or less inflates nothing and just returns the empty container.
		this.layoutResId = layoutResId;
		
		if (this.layoutResId > 0) {
			// The two-argument inflate attaches the new views to mainView, and the method returns
			// mainView, so callers search it for those views.
			dialog.getLayoutInflater().inflate(
					this.layoutResId, mainView);
		}
		return mainView;
	}

	/**
	 * Casts the label's params to MarginLayoutParams, so the label's parent must use margin-aware
	 * params, as LinearLayout does.
	 */
	private static void resetMargins(TextView text) {
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
		marginParams = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
		marginParams.setMargins(0, 0, 0, 0);
	}
}
