package unique.packagename.util;

import android.os.Handler;

import unique.packagename.BaseScreenFragment;
import com.jalvatra.log.Log2;

/**
 * Posts callbacks to the UI thread only while the fragment is still added to its view,
 * so GUI operations won't crash.
 */
public final class FragmentCallbackPoster {

	/**
	 * Bound to the looper of the thread that creates this poster, normally the UI thread.
	 */
	Handler handler = new Handler();

	BaseScreenFragment fragment;

	public FragmentCallbackPoster(BaseScreenFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean post(final Runnable runnable, String actionDescription) {

		// Checked only when posting. The runnable still runs if the fragment is detached before
		// the handler gets to it.
		if (fragment.isAdded()) {
			return handler.post(runnable);
		} else {
			new StringBuilder("Can't perform callback action ").append(actionDescription).append(", fragment ")
					.append(fragment.getClass().getName()).append(" not added/attached to view");
			Log2.error();
			return false;
		}
	}
}
