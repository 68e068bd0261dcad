/*
 * Intro page number 1, which gives its button the intro_end label and loads the URL held in string
 * resource intro_page1.
 */
package unique.packagename.registration.intro.pages2;

import android.content.Context;

import com.northeastvoip.ocy.R;

public final class IntroPageOne extends IntroPageFragment {

	@Override
	public final String getTitle(final Context context) {
		return null;
	}

	@Override
	public final int getPageNumber() {
		return 1;
	}

	@Override
	public final String getPageUrl() {
		return this.getString(R.string.intro_page1);
	}
}
