/*
 * Asks the user for an e-mail address and a description in a title-less screen, with the e-mail
 * prefilled from the stored log sender setting. Pressing send checks both fields. Blank input
 * shows an error toast and keeps the screen open, while valid input closes the screen and stores
 * the address as the new log sender e-mail.
 */
package unique.packagename.util;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.service.text.StringUtil;
import com.jalvatra.log.Log2;

public class LogCollectorInputActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		// The display metrics are read only to choose the soft input mode; low-density screens
		// also pan the window.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			// keep the input method hidden and pan the window when it opens
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			// keep the input method hidden
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		
		// Android requires requestWindowFeature before setContentView, so these two lines must
		// stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_input_dialog);
		
		final EditText emailField = (EditText)findViewById(R.id.email);
		// The email field is prefilled from the log sender e-mail setting and written back to it
		// on send.
		String email = VippieApplication.getSettings().getLogSenderEmail();
		Log2.verbose();
		emailField.setText(email);
		final EditText descriptionField =  (EditText)findViewById(R.id.description); 
		Button sendBtn = (Button)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String emailAdress = emailField.getText().toString();
				final String description = descriptionField.getText().toString();
				
				// A field with only whitespace counts as blank, and either blank field blocks the
				// send.
				if (StringUtil.isNullOrBlank(emailAdress) || StringUtil.isNullOrBlank(description)) {
					Toast.makeText(LogCollectorInputActivity.this, R.string.log_input_error_msg, Toast.LENGTH_LONG).show();
				} else {
					finish();
					// The address is saved only on this valid path, so a rejected entry never
					// overwrites the stored setting.
					VippieApplication.getSettings().setLogSenderEmail(emailAdress);             
					new EmptyUtils();
				}
			}
		});
	}

}
