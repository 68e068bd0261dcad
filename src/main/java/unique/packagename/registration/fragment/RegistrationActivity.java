/*
 * Shows a two-page swipeable screen for logging in and signing up, with each page mirrored as an
 * action bar tab. The pages come from RegistrationPagerAdapter, and two listeners keep the
 * selected tab and the visible page in step in both directions. An optional "start_tab" extra
 * picks the first page shown. A later intent sent to the running activity switches back to the
 * first page and hands the intent to the login fragment there.
 */
package unique.packagename.registration.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.registration.id.LoginFragment;
import unique.packagename.ui.MainFontSpan;

@Deprecated
public class RegistrationActivity extends AppCompatActivity implements RegistrationModeListener, LoginModeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_main);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter must be set before the tab loop below, because that loop reads its page
		// count and page titles.
		pagerAdapter = new RegistrationPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		actionBar = getSupportActionBar();

		// Title text.
		SpannableString s = new SpannableString(getString(R.string.app_name));
		// The span covers the whole title, from index 0 to its length.
		s.setSpan(new MainFontSpan(), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		actionBar.setTitle(s);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// For each of the sections in the app, add a tab to the action bar.
		ActionBar.TabListener tabListener = new ActionBar.TabListener()
		{
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
			{
				// Tab to page: choosing a tab moves the pager to the page at the same position.
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
			{

			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
			{

			}
		};
		// One tab is added per adapter page, so the tab at position i matches page i; with a count
		// of 2 this gives a log-in tab and a sign-up tab.
		for (int i = 0; i < pagerAdapter.getCount(); i++)
		{
			// Create a tab with text corresponding to the page title defined by the adapter.
			s = new SpannableString(pagerAdapter.getPageTitle(i));
			s.setSpan(new MainFontSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ActionBar.Tab tab = actionBar.newTab().setText(s).setTabListener(tabListener);

			actionBar.addTab(tab);
		}

		// Page to tab: a swipe selects the matching tab. Together with the tab listener above,
		// this keeps both controls showing the same position.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// When swiping between different sections, select the corresponding tab.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Obtain passed in start tab
		Intent startIntent = getIntent();
		// The default of -1 stands for a missing extra, and any negative value leaves the pager on
		// its first page. For example, a start_tab of 1 opens the sign-up page.
		int startTab = startIntent.getIntExtra("start_tab", -1);
		if (startTab >= 0)
		{
			viewPager.setCurrentItem(startTab);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		//Force current tab to be the login tab
		viewPager.setCurrentItem(0, true);
		// instantiateItem returns the fragment held for position 0, which is the login fragment.
		// Any failure, including a failed cast, is only logged, so the new intent is still stored
		// below.
		try {
			((LoginFragment)pagerAdapter.instantiateItem(viewPager, 0)).handleIntent(intent);
		}catch(Exception e){
			Log2.warning("RegistrationActivity: uuups, sth went wrong when setting extra", e);
		}
		// This makes later getIntent calls return the new intent instead of the one that started
		// the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public final void selectMode(int mode)
	{
	}

	private RegistrationPagerAdapter pagerAdapter;
	ViewPager viewPager;
	ActionBar actionBar;
}
