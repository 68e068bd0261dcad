/*
 * Panel saying that payment is required: onFinishInflate relabels the go button as top-up, hides
 * its icon and forwards clicks to the PaymentListener set through setListener.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

public class PushPaymentRequiredContent extends NotificationContent{

	LinearLayout topUpButton;
	PaymentListener listener;
	Context context;
	private TextView goButtonText;

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_payment_required;
	}

	/**
	 * Reads nothing from the intent; all text comes from the layout and resources.
	 */
	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		
	}
	
	public PushPaymentRequiredContent(Context context) {
		super(context);
		this.context = context;
	}
	
	
	public PushPaymentRequiredContent(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	public PushPaymentRequiredContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setListener(PaymentListener listener){
		this.listener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}

	@Override
	protected void onFinishInflate() {
		// Children are bound before super.onFinishInflate runs. The label and icon are used
		// without null checks, so the layout must contain go_btn_text and go_btn_icon.
		topUpButton = (LinearLayout) findViewById(R.id.push_payment_top_up_button);
		goButtonText = (TextView) findViewById(R.id.go_btn_text);
		goButtonText.setText(R.string.push_notification_payment_top_up);
		ImageView goBtnIcon = (ImageView) findViewById(R.id.go_btn_icon);
		goBtnIcon.setVisibility(View.GONE);
        if(topUpButton != null){
            topUpButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Called without a null check, so setListener must run before the first click.
                    listener.onTopUp();
                }
            });
        }
		super.onFinishInflate();
	}

}
