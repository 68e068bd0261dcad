/*
 * Hosts the gallery screen, a view pager of three fragment pages (media, documents, links) with a
 * tab strip bound to it. The toolbar is installed as the support action bar with an up button.
 */
package unique.packagename.features.gallery;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.astuetz.PagerSlidingTabStrip;
import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.widget.MotorTrackerViewPager;

/**
 * Shows the Gallery (MEDIA/DOCS/LINKS) pages.
 */
public class GalleryActivity extends BaseActionBarActivity {
    private MotorTrackerViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private GalleryPagerAdapter adapter;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        viewPager = (MotorTrackerViewPager) findViewById(R.id.viewpager);

        // Get the PagerSlidingTabStrip from the layout
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        adapter = new GalleryPagerAdapter(this, getSupportFragmentManager());

        // A limit of 2 keeps the other two of the three pages alive, so swiping between them does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // The strip is bound only after the pager has its adapter, because it reads the page count
        // and titles from it.
        tabs.setViewPager(viewPager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);


    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.gallery_title);
    }
}
