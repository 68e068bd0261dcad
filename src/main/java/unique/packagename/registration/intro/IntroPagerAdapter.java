/*
 * Supplies the intro pager's pages from the slides array. getCount is min(3, 1) = 1, so the pager
 * only asks for position 0 and shows the first slide; the pages array only sets the upper bound of
 * the count.
 */
package unique.packagename.registration.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unique.packagename.registration.intro.pages.FreeCallFragment;
import unique.packagename.registration.intro.pages.InviteFragment;
import unique.packagename.registration.intro.pages.RatesFragment;
import unique.packagename.registration.intro.pages2.IntroPageOne;
import unique.packagename.registration.intro.pages2.IntroPageThree;
import unique.packagename.registration.intro.pages2.IntroPageTwo;

/**
 * Special pager adapter for ViewPage.
 */
public final class IntroPagerAdapter extends FragmentPagerAdapter {
    
    Fragment[] pages;
    Fragment[] slides;
    final IntroActivity activity;

    public IntroPagerAdapter(IntroActivity activity, FragmentManager fm) {
        super(fm);
        
        pages = new Fragment[] {new FreeCallFragment(), new InviteFragment(), new RatesFragment()};
        slides = new Fragment[] {new IntroPageOne(), new IntroPageTwo(), new IntroPageThree()};
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment is created once in the constructor, and every call returns that same
        // instance.
        return slides[position];
    }

    @Override
    public int getCount() {
        return Math.min(pages.length,1); // only the first slide is shown
    }
}
