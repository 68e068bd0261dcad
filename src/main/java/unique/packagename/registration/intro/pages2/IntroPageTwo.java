/*
 * Intro page number 2, which gets the intro_next label and loads the URL held in string resource
 * intro_page2.
 */
package unique.packagename.registration.intro.pages2;

import android.content.Context;

import com.northeastvoip.ocy.R;

public final class IntroPageTwo extends IntroPageFragment {

	@Override
	public final String getTitle(final Context context) {
		return null;
	}

	@Override
	public final int getPageNumber() {
		return 2;
	}

	@Override
	public final String getPageUrl() {
		return this.getString(R.string.intro_page2);
	}
}
