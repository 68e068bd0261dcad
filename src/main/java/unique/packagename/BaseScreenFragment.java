/*
 * Base fragment that sends an analytics screen view on each start, with the concrete class name as
 * the screen. It offers keyboard hiding, and it sets the host's action bar title from getTitle
 * when the fragment becomes user-visible. Subclasses override getTitle, which defaults to the app
 * name.
 */
package unique.packagename;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

public abstract class BaseScreenFragment extends Fragment implements TitleProvider {
	@Override
	public void onStart() {
		super.onStart();
		try {
			final Tracker tracker = VippieApplication.getAnalyticsTracker();
			tracker.setScreenName(this.getClass().getName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (final Throwable e) {
			Log2.warning("VippieFragment", e);
		}
	}
	
	public final void hideKeyboard() {
		try {
			final InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != imm) {
				// getCurrentFocus returns null when no view has focus; the resulting exception is
				// caught below and the keyboard stays as it is.
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
		} catch (final Exception e) {
			Log2.warning("Problem hiding keyboard, will not hide", e);
		}
	}
	
	public void setActionBarTitle(final String title) {
		if (null != title) {
			// A null title or a host without an action bar leaves the bar unchanged.
			final ActionBar actionBar = SingleFragmentActivity.getActionBarOf(getActivity());
			if (null != actionBar) {
				actionBar.setTitle(title);
			}
		}
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The title is set only while the fragment is added, shown and attached, so a hint on an
		// off-screen fragment does not overwrite the bar.
		if(isVisible()) {
			setActionBarTitle(getTitle(getActivity()));
		}

	}

	@Override
	public String getTitle(final Context context){
		// Default used when a subclass supplies no screen-specific title.
		return context.getString(R.string.app_name);
	}

}
