/*
 * Themed dialog that inflates a shared frame layout and wires its close and cancel controls to
 * dismiss it. Callers add their views with inflateContent, which places them inside the frame's
 * content container. They may also set a status line and reveal the action row that holds the OK
 * and cancel buttons. okButton is public and gets no listener here, so the caller supplies its
 * behaviour.
 */
package unique.packagename.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

public class PasswordDialog extends Dialog {
    
    public TextView okButton;
    protected TextView cancelButton;
    private ImageView closeButton;
    private LinearLayout actionContainer;
    
    private LinearLayout dialogContainer;
    private View contentView;
    private TextView statusText;
    Activity activity;
    
    public PasswordDialog(Activity activity) {
        super(activity, R.style.PasswordDialogTheme);
        this.activity = activity;
        
        contentView = getLayoutInflater().inflate(R.layout.custom_dialog_container, null);
        // The frame must be the window content before the lookups below, which search it for the
        // close, status and action views.
        super.setContentView(contentView);
                 
        dialogContainer = (LinearLayout) contentView.findViewById(R.id.dialog_container);
        closeButton = (ImageView) contentView.findViewById(R.id.message_notification_close_btn);
        closeButton.setOnClickListener(createDismissListener());
        
        statusText = (TextView) contentView.findViewById(R.id.call_status);
        
        actionContainer = (LinearLayout) contentView.findViewById(R.id.custom_dialog_action_container);
        okButton = (TextView) contentView.findViewById(R.id.custom_dialog_ok);
        cancelButton = (TextView) contentView.findViewById(R.id.custom_dialog_cancel);
        cancelButton.setOnClickListener(createDismissListener());
    }
    
    public final View inflateContent(int layoutResId) {
        // attachToRoot is true, so the return value is dialogContainer itself, not the inflated
        // layout's root; search it for the new child views.
        return getLayoutInflater().inflate(layoutResId, dialogContainer, true);
    }
    
    public final Dialog setStatusText(String pText) {
    	// Layouts without a call_status view are tolerated; the method still returns this for
    	// chaining.
    	if(statusText != null){
    		statusText.setText(pText);
    	}
        return this;
    }
    public final Dialog setStatusTextRes(int pTextResID) {
    	if(statusText != null){
    		statusText.setText(pTextResID);
    	}
        return this;
    }
    
    /**
     * Close and cancel each get their own listener instance with the same behaviour.
     */
    private View.OnClickListener createDismissListener() {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismiss is skipped when the dialog is not showing or the owning activity is
                // finishing.
                if (isShowing() && !activity.isFinishing()) {
                    dismiss();
                }
            }
        };
        return l;
    }
    
    public final void showActionContainer() {
        actionContainer.setVisibility(View.VISIBLE);
    }
    
}
