/*
 * Shows a feedback prompt with five face buttons plus ok and cancel. Faces 1–3 and cancel call
 * listener.onConfirm and show the feedback-redirection text. Faces 4–5 and ok call
 * listener.onCancel and show the market-redirection text, formatted with the app name. Either path
 * hides the face row and shows the text in its place, and nothing here brings the row back. The
 * intent is used only to play a ringtone for the "cl" sender.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;

public class PushFeedbackContent extends NotificationContent {

	private TextView feedbackText;
	private Button okButton;
	private Button cancelButton;

	private ImageButton faceButton1;
	private ImageButton faceButton2;
	private ImageButton faceButton3;
	private ImageButton faceButton4;
	private ImageButton faceButton5;
	private LinearLayout facesRow;
	
	ConfirmListener listener;
	Context context;
	
	public PushFeedbackContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PushFeedbackContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PushFeedbackContent(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Calls onCancel on the listener, not onConfirm, then fills the single format argument of
	 * redirection_to_market with the app_name string.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PushFeedbackContent.this.listener.onCancel();
			String showMessage = String.format(context.getText(R.string.redirection_to_market).toString(), context.getText(R.string.app_name).toString());
			showMessage(showMessage);
		}
	};

	/**
	 * Calls onConfirm, then shows redirection_to_feedback as is, with no format arguments.
	 */
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PushFeedbackContent.this.listener.onConfirm();
			String showMessage = context.getText(R.string.redirection_to_feedback).toString();
			showMessage(showMessage);
		}
	};

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		feedbackText = null;
		okButton = null;
		cancelButton = null;
		listener = null;
		// Clears the handler fields too, so the face and ok/cancel buttons can't call into a
		// detached listener through this instance.
		faceClickListener = null;
		confirmClickListener = null;
		faceButton1 = null;
		faceButton2 = null;
		faceButton3 = null;
		faceButton4 = null;
		faceButton5 = null;
	}

	@Override
	protected void onFinishInflate() {
		// Here all views are bound and wired before super.onFinishInflate runs; unlike the call
		// view, a missing id throws when its listener is set.
		feedbackText = (TextView) findViewById(R.id.push_feedback_txt);
		facesRow = (LinearLayout)findViewById(R.id.faces_row);

		faceButton1 = (ImageButton) findViewById(R.id.ib1);
		faceButton2 = (ImageButton) findViewById(R.id.ib2);
		faceButton3 = (ImageButton) findViewById(R.id.ib3);
		faceButton4 = (ImageButton) findViewById(R.id.ib4);
		faceButton5 = (ImageButton) findViewById(R.id.ib5);

		// Faces 1–3 share the confirm path with cancel, and faces 4–5 share the cancel path with
		// ok.
		faceButton1.setOnClickListener(faceClickListener);
		faceButton2.setOnClickListener(faceClickListener);
		faceButton3.setOnClickListener(faceClickListener);
		faceButton4.setOnClickListener(confirmClickListener);
		faceButton5.setOnClickListener(confirmClickListener);

		okButton = (Button)findViewById(R.id.ok);
		okButton.setOnClickListener(confirmClickListener);
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(faceClickListener);

		super.onFinishInflate();
	}

	/**
	 * Swaps the face row for the text; once called, the prompt stays in message mode.
	 */
	public final void showMessage(String showMessage) {
		facesRow.setVisibility(View.GONE);
		feedbackText.setText(showMessage);
		feedbackText.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_feedback_content;
	}

	public void setListener(ConfirmListener listener){
		this.listener = listener;
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		// Only the sender id is read; the prompt text comes entirely from the layout.
		final String sipId = intent.getStringExtra("cl");
		VippieApplication.getSipManager().getNotificationSounds().playRingtone(sipId);
	}
}
