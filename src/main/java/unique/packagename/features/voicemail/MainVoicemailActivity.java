/*
 * Shows the voicemail screen (unheard/new and heard counts, an on/off toggle and a notification
 * e-mail field) and keeps it in step with the server settings. onCreate wires the rows, pushes the
 * form's initial state through applySettings and starts a FetchSettingsTask. The settingsTask
 * field holds whichever fetch or save task is running, so only one is started at a time from here.
 * Leaving through back or finish first runs saveSettingsIfChanged, which may start a
 * SaveSettingsTask that finishes the activity itself. Counts refresh on resume and two seconds
 * after a reported voicemail change.
 */
package unique.packagename.features.voicemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.sip.VoicemailStateListener;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.util.Notifications;

public class MainVoicemailActivity extends BaseActionBarActivity {
	
	/** 
		Refreshes the voicemail counts when message 0 arrives.
	*/
	Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch ( msg.what ) {
            case 0:
              refreshCounts();
              break;
            default:
            }
            
            super.handleMessage(msg);
        }
    };
	
	/** 
		Refreshes the counts shortly after the voicemail state changes.
	*/
    private VoicemailStateListener connectionListener = new VoicemailStateListener() {

        @Override
        public void onSubscribed() {

        }

        @Override
        public void onUnsubscribed() {

        }

        @Override
        public void onVoicemailChanged() {
            // The refresh is delayed by 2000 ms and posted through the handler, so refreshCounts
            // runs on the main thread whatever thread calls this listener.
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.voicemail_main_activity);
		
		voicemailCounts = VippieApplication.getVoicemail();
		enableToggle = (ToggleButton) findViewById(R.id.voicemail_toggle_btn);
		// Each flip re-registers with the SIP manager (a failure is only logged), schedules a
		// count refresh in 2000 ms and pushes the form through applySettings. For example,
		// checking the toggle gives mode "0", so voicemail is stored as enabled and the main panel
		// is shown. The server is only contacted later, by saveSettingsIfChanged.
		enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					VippieApplication.getSipManager().register();
		            } catch (SipException e) {
		                Log2.error();
		            }
		            handler.sendEmptyMessageDelayed(0, 2000);
				VoicemailSettings freshSettings =  readSettingsFromForm();
				freshSettings.mode = isChecked ? "0" : "-1";
				applySettings(freshSettings);
				
			}
		});
		// The listener is already attached, so if this call changes the state it runs the handler
		// above.
		enableToggle.setChecked(false);

		LinearLayout voicemailNewUnheard = (LinearLayout) findViewById(R.id.voicemail_new_unheard_row);
		voicemailNewUnheard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log2.debug();
					 Context ctx = getApplicationContext();
					Intent intent = new Intent(ctx, VoicemailListFragmentActivity.class);
				// The list activity gets type 4 for this row and type 2 for the heard row below.
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
		LinearLayout voicemailheard = (LinearLayout) findViewById(R.id.voicemail_old);
		voicemailheard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log2.debug();
				 Context ctx = getApplicationContext();
					Intent intent = new Intent(ctx, VoicemailListFragmentActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		emailField = (EditText) findViewById(R.id.voicemail_send_mail);
		String email = "";
		AccountSettings accountSettings = VippieApplication.getSettings();
		// The email field is pre-filled from the stored voicemail e-mail when that value is
		// non-empty.
		if(!accountSettings.getVoicemailEmail().equals("")) {
			email = VippieApplication.getSettings().getVoicemailEmail();
			emailField.setText(email);
		} else if(accountSettings.isAvatarFirstCheckDone()) {
		}

		LinearLayout voicemailRecord = (LinearLayout) findViewById(R.id.voicemail_record_greeting);
		voicemailRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log2.debug();
				Context ctx = MainVoicemailActivity.this;
				CallActivity.startCall(ctx, new SipUri("750", getString(R.string.call_greeting_displayname)), false);
			}
		});

		// Pushes the untouched form through applySettings before any fetch result arrives. With
		// the toggle unchecked the mode is "-1", so voicemail is stored as disabled, the stored
		// e-mail is rewritten from the field, and the main panel stays hidden until
		// FetchSettingsTask applies the server values.
		applySettings(readSettingsFromForm());

        // This guard keeps a second task from starting while one is still attached to this
        // activity.
        if ( settingsTask == null ) {
            settingsTask = new FetchSettingsTask(
            		this,
            		getString(R.string.please_wait),
            		getString(R.string.voicemail_retrieving_settings)
            		);
            settingsTask.execute();
        }		
	}	// onCreate()

	@Override
	public void onBackPressed() {
		// When a save has been started, the back press is swallowed; SaveSettingsTask finishes the
		// activity once the save completes.
		if ( !saveSettingsIfChanged() )
			super.onBackPressed();
	}

	@Override
	public void finish() {
		// This is the same check as in onBackPressed. When SaveSettingsTask calls finish,
		// savedSettings has just been set to the saved values, so unless the form differs from
		// them this reaches super.finish.
		if ( !saveSettingsIfChanged() )
			super.finish();
	}		

	@Override
	public void onDestroy() {
		if ( settingsTask != null ) {
			// If the task is still running, cancel(true) means onPostExecute won't run, so
			// onTaskComplete never touches the destroyed activity.
			settingsTask.cancel(true);
			settingsTask = null;
		}
		super.onDestroy();
	}		
	
    private boolean saveSettingsIfChanged() {   
        VoicemailSettings settings = readSettingsFromForm();
        boolean validForm = true;
        // Nothing counts as changed while savedSettings is null, that is, before a fetch has
        // succeeded. For example, unchecking the toggle on a fetched mode "0" yields mode "-1",
        // which is unequal and so is a change.
        boolean changes = null != savedSettings && !settings.equals(savedSettings);
        if ( validForm && changes ) {
            if ( settingsTask == null ) {
                settingsTask = new SaveSettingsTask(
                		this,	// MainVoicemailActivity
                		settings,
                		getString(R.string.please_wait),
                		getString(R.string.voicemail_saving_settings)
                		);
                settingsTask.execute();
            }
            // Returns true whenever there are changes, even when a task is already running and no
            // new save is started.
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Maps the toggle to the server's mode strings, "0" for checked and "-1" for unchecked; it
	 * needs both views, which onCreate looks up.
	 */
	final VoicemailSettings readSettingsFromForm() {
    	VoicemailSettings result = new VoicemailSettings();
    	result.email = emailField.getText().toString();
    	result.mode = enableToggle.isChecked() ? "0" : "-1";
    	return result;
    }	
	
	protected final void applySettings(VoicemailSettings settings) {
    	String email = settings.email;
    	if ( emailField != null )
    		emailField.setText(email); // fill view

    	
    	AccountSettings accountSettings = VippieApplication.getSettings();
		accountSettings.setVoicemailEmail(email);
		accountSettings.setVoicemailEnabled(!settings.mode.equals("-1"));
    	
    	
    	
   	// fill view
    	if ( settings != null &&  settings.mode != null ) {
    		enableToggle.setEnabled(true);
		boolean isEnabled = !settings.mode.equals("-1");
    		// setChecked fires onCheckedChanged, which calls applySettings again, so calling it
    		// only on a real change ends that loop after one round.
    		if ( enableToggle.isChecked() != isEnabled )
    			enableToggle.setChecked(isEnabled);
        }
        else {
        	enableToggle.setEnabled(false);
        }
   	// view
    	if ( settings != null &&  settings.mode != null ) {
    		enableToggle.setEnabled(true);
    		// Mode "-1" hides the main panel, and any other mode, such as "0", shows it.
    		View mainPanel =  findViewById(R.id.voicemail_main_panel);
        	if ( mainPanel != null )
        		mainPanel.setVisibility("-1".equals(settings.mode) ? View.GONE : View.VISIBLE);
        }
    }
	protected static void applyVoicemailMode(VoicemailSettings v) {
        // Every mode except "-1" counts as enabled; the flag is stored and the SIP voicemail
        // subscription is subscribed or unsubscribed to match.
        boolean buttonChecked = !v.mode.equals("-1");
		
		VippieApplication.getSettings().setVoicemailEnabled(buttonChecked);
		
        if (buttonChecked) {
        	VippieApplication.getSipManager().getVoicemailSubscription().subscribe();
        } else {
        	VippieApplication.getSipManager().getVoicemailSubscription().unsubscribe();
        }
    }	
	
	@Override
	public void onResume() {
    	// The state listener is registered only while the screen is in front, and onPause removes
    	// the same listener.
    	Notifications.cancelVoicemailNotification(getApplicationContext());
    	VippieApplication.getSipManager().getVoicemailSubscription().addListener(connectionListener);
		refreshCounts();
		super.onResume();
	}

	@Override
	public void onPause() {
		VippieApplication.getSipManager().getVoicemailSubscription().removeListener(connectionListener);
		super.onPause();
	}

	/**
	 * Unheard and new counts share one view as "unheard/new", so 3 unheard and 5 new gives "3/5";
	 * missing views are skipped.
	 */
	final void refreshCounts() {
		TextView unheardNewCount = (TextView) findViewById(R.id.voicemail_text_new_unheard_count);
		if ( unheardNewCount != null )
			unheardNewCount.setText(String.valueOf(voicemailCounts.countUnheard()) + "/" + String.valueOf(voicemailCounts.countNew()));
		
		TextView heardCount = (TextView) findViewById(R.id.voicemail_text_old_count);
		if ( heardCount != null )
			heardCount.setText(String.valueOf(voicemailCounts.countHeard()));
	}	
	
	@Override
	public final String getActionBarTitle() {
		return getString(R.string.more_voicemail);
	}

		
	 /** Settings last fetched from or saved to the server; null until fetched.*/
	VoicemailSettings savedSettings;
	
	private VoicemailManager voicemailCounts ;
	
    /** Email send field in settings form.*/
    private EditText   emailField;
    /** Selects state of voice mail: <code>ToggleButton.isChecked()==true</code> means enabled & vice versa.*/
    private ToggleButton enableToggle;
    /** Running task that fetches or saves the remote settings.*/
    SettingsProgressTask  settingsTask;
	
}
