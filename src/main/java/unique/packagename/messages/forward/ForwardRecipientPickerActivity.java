package unique.packagename.messages.forward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.astuetz.PagerSlidingTabStrip;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.PhoneNumberSelectionListener;
import unique.packagename.contacts.RequestType;
import unique.packagename.features.policies.Policy;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.widget.MotorTrackerViewPager;

/**
 * Lets the user choose a forward recipient from tabbed lists of recents, group chats and contacts.
 */
public class ForwardRecipientPickerActivity extends BaseActionBarActivity implements PhoneNumberSelectionListener
{
	private MotorTrackerViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ForwardPagerAdapter pagerAdapter;
	private ActionBar actionBar;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forward_picker);
		// The contacts tab reads its pick mode from this intent: a tapped contact's number comes back here.
		ContactPicker.putPickMode(RequestType.PICK_PHONE_NUMBER, getIntent());

		viewPager = (MotorTrackerViewPager) findViewById(R.id.viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pagerAdapter = new ForwardPagerAdapter(this, getSupportFragmentManager());

		// A limit of 2 keeps all three tabs alive, so switching tabs does not recreate fragments.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);

		actionBar = getSupportActionBar();
		// Zero elevation lets the tab strip sit flush under the action bar.
		actionBar.setElevation(0);

		// The strip must be bound after the adapter is set, since it reads the pager's adapter.
		tabStrip.setViewPager(viewPager);
	}

	@Override
	public final String getActionBarTitle()
	{
		return getString(R.string.forward_contact_pick_title);
	}

	/** A contact picked in the contacts tab is the recipient, by the login its number maps to (else by the number), as a picked thread is (type 0, a contact). */
	@Override
	public void onPhoneNumberSelected(SipUri number, boolean forVideo)
	{
		String phone = SipContactsSync.normalizeNumber(number.user);
		String login = SipContactsSync.create(this).getVippieNumber(phone);
		setResult(RESULT_OK, new Intent().putExtra("fetch_values_content", new Policy.FetchValues(login.isEmpty() ? phone : login, 0)));
		finish();
	}
}
