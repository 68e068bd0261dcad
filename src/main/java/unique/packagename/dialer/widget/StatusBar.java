package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

/**
 * View class that holds status bar and control the state of the status bar
 * 
 */
public class StatusBar extends LinearLayout {

    /**
     * {@link TextView} with text that show the register state.
     */
    private TextView registerStateView;

    /**
     * {@link TextView} with text that show the account state.
     */
    private TextView accountStateView;

    /**
     * {@link ImageView} represents online icon
     */
    private ImageView statusIcon;

    /**
     * Main constructor. Inflates the layout from xml.
     * 
     * @param context Environment.
     * @param attributeSet Attributes associated with this instance.
     */
    public StatusBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The layout is inflated into this view itself, so the child lookups below find its views.
        LayoutInflater.from(context).inflate(R.layout.dialer_status_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        // These lookups only work once inflation has finished, which is why they run here and not
        // in the constructor.
        registerStateView = (TextView) findViewById(R.id.status_register);
        accountStateView = (TextView) findViewById(R.id.status_account);
        statusIcon = (ImageView) findViewById(R.id.status_vippie_presence_icon);
    }

    /**
     * Assigns a string as text to the {@link #registerStateView}.
     * 
     * @param text to assign.
     */
    public void setRegisterStateText(String text) {
        registerStateView.setText(text);
    }

    /**
     * Assigns a string as text to the {@link #registerStateView}.
     * 
     * @param resId Resource id of the string.
     */
    public void setRegisterStateText(int resId) {
        registerStateView.setText(resId);
    }
    
    /**
     * The state is a string resource id; the registered, not-registered and trying states pick an
     * icon.
     */
    public void setStatusIcon(int state) {
        statusIcon.setVisibility(View.VISIBLE);
        switch (state) {

            case R.string.account_registered: {
            	statusIcon.setImageResource(R.drawable.ic_status_green);
                break;
            }
            case R.string.account_not_registered: {
            	statusIcon.setImageResource(R.drawable.ic_status_gray);
                break;
            }
            case R.string.account_trying_register: {
            	statusIcon.setImageResource(R.drawable.ic_status_gray);
                break;
            }
            // Any other state hides the icon; the listed states make it visible again.
            default:
            	statusIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Assigns a string as text to the {@link #accountStateView}.
     * 
     * @param text to assign.
     */
    public void setAccountStateText(String text) {
        accountStateView.setText(text);
    }

    /**
     * Assigns a string as text to the {@link #accountStateView}.
     * 
     * @param resId Resource id of the string.
     */
    public void setAccountStateText(int resId) {
        accountStateView.setText(resId);
    }

}
