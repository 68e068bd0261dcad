/*
 * Supplies the gallery's three pages to the view pager, creating the media, documents and links
 * fragments once in the constructor. Tab titles come from string resources in the same order.
 */
package unique.packagename.features.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;

import unique.packagename.TitleProvider;

final class GalleryPagerAdapter extends FragmentPagerAdapter {
    final GalleryActivity activity;
    /**
     * items and titles must keep the same order, because getItem and getPageTitle index both with
     * the same position.
     */
    ArrayList<TitleProvider> items = new ArrayList<>();
    String titles[];

    public GalleryPagerAdapter(GalleryActivity activity, FragmentManager fm) {
        super(fm);

        this.activity = activity;

        titles = new String[] { activity.getString(R.string.tab_media), activity.getString(R.string.tab_docs),
                activity.getString(R.string.tab_links) };

        items.add(new MediaFragment());
        items.add(new DocumentsFragment());

        items.add(new LinksFragment());
    }

    @Override
    public final Fragment getItem(int position) {
        // Each stored page is a TitleProvider and is cast back to Fragment for the pager.
        return (Fragment) items.get(position);
    }

    @Override
    public final int getCount() {
        // Fixed at 3 to match the three fragments and titles; adding a page means changing all
        // three.
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
