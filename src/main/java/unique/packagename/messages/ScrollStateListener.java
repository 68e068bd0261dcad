/*
 * Scroll listener that marks the fragment's list not ready when touch scrolling starts (state 1)
 * and ready again when scrolling stops (state 0). Fling (state 2) changes nothing.
 */
package unique.packagename.messages;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener
{
    ScrollStateListener(BaseMessagesFragment fragment)
    {
        this.fragment = fragment;
    }

    final BaseMessagesFragment fragment;

    public final void onScroll(AbsListView absListView, int i, int j, int k)
    {
    }

    public final void onScrollStateChanged(AbsListView abslistview, int i)
    {
        if(i == 1) {
            fragment.setListReady(false);
        }
        if(i == 0) {
            fragment.setListReady(true);
        }
    }
}
