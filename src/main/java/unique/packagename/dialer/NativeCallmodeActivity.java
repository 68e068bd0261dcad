/*
 * Dialog-styled list that asks how a number from the launching intent should be called. Picking
 * the first entry hands the number to VippieApplication.callNumber and picking the second builds a
 * SIP URI and passes it to VippieApplication.handleCallAction. The activity closes itself without
 * showing anything if no number was supplied, and clears the application's cached number when it
 * stops or Back is pressed.
 */
package unique.packagename.dialer;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.sip.SipUri;

import unique.packagename.BaseActivity3;
import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSync;

public class NativeCallmodeActivity extends BaseActivity3 {	
	private String number = null;

	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		number = getIntent().getStringExtra("EXTRA_NUMBER");
		// Without a number there is nothing to call, so the activity ends before any layout is
		// set.
		if(number==null){
			finish();
		}
		else{
			setContentView(R.layout.native_callmode_dialog);
			titleView = (TextView)findViewById(R.id.dialog_title);
		
			Account2 account = VippieApplication.getContactDirectory().findAccountByKey(number,false);
			// The title shows the display name VippieApplication resolves from the matching
			// account and the number.
			titleView.setText(VippieApplication.resolveDisplayName(account,number));	
		
			// Entry order matters: onListItemClick treats position 0 as the native call and
			// position 1 as the app call.
			String[] menu = {getString(R.string.native_callmode_dialog_native),getString(R.string.app_name)};			
			ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menu);
			setListAdapter(menuAdapter);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		// Finishing on stop means the choice cannot be returned to later; the cached number is
		// cleared on this path as well as on Back.
		finish();
		VippieApplication.clearCachedNumber();
	}
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		VippieApplication.clearCachedNumber();
	}	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
		case 0:
			VippieApplication.callNumber(number);
			finish();
			break;
		// The number is normalized, parsed into a URI, normalized again as a URI and given a host
		// before the call is handed off. Unlike case 0, the activity does not finish here; onStop
		// finishes it once it is no longer visible.
		case 1: {
			SipUri tempUri = SipUri.parse(SipContactsSync.normalizeNumber(number));
			SipUri addedUri = VippieApplication.addHostToUri(VippieApplication.normalizeUri(tempUri));
			VippieApplication.handleCallAction(this, addedUri, 1);
			break;
		}
		default:
			break;
		}
	}
}
