/*
 * Does the same as BaseScreenFragment for list screens: an analytics screen view on each start
 * under the concrete class name, keyboard hiding, and setting the action bar title from getTitle
 * when the fragment becomes user-visible. It also adds setActionBarTitleRes, which resolves a
 * string resource first, and makes the title setters final so subclasses cannot change them.
 */
package unique.packagename;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

public abstract class BaseScreenListFragment extends ListFragment implements TitleProvider {
	@Override
	public void onStart() {
		super.onStart();
		try {
			final Tracker tracker = VippieApplication.getAnalyticsTracker();
			tracker.setScreenName(this.getClass().getName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (final Throwable e) {
			Log2.warning("VippieListFragment", e);
		}
	}
	
	public final void hideKeyboard() {
		try {
			final InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != imm) {
				// If nothing has focus, getCurrentFocus returns null; the exception is caught and
				// logged, and the keyboard stays open.
				imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
			}
		} catch (final Exception e) {
			Log2.warning("Problem hiding keyboard, will not hide", e);
		}
	}
	
	public final void setActionBarTitle(final String title) {
		if (null != title) {
			// The title is ignored when null or when the host activity has no action bar.
			final ActionBar actionBar = SingleFragmentActivity.getActionBarOf(this.getActivity());
			if (null != actionBar) {
				actionBar.setTitle(title);
			}
		}
	}
	
	public final void setActionBarTitleRes(final int titleRes) {
		// getString needs the fragment to be attached, so call this only while an activity is
		// present.
		this.setActionBarTitle(this.getString(titleRes));
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only a fragment that is added, shown and attached updates the title, so hints on hidden
		// pages leave it alone.
		if(isVisible()) {
			setActionBarTitle(getTitle(getActivity()));
		}

	}

	@Override
	public String getTitle(Context context) {
		// Falls back to the app name unless a subclass overrides it.
		return context.getString(R.string.app_name);
	}
}
