package unique.packagename.ui.dialog;

import android.view.ViewTreeObserver;

/**
 * Runs once, before the first layout is drawn, so the view heights and positions it reads are
 * real.
 */
public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final FabMenu menu;
	
	public FabPreDrawListener(FabMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final boolean onPreDraw() {
		// remove the predraw listener on fab_container , so it is not called on
		// every redraw
		menu.fabContainer.getViewTreeObserver().removeOnPreDrawListener(this);

		// move each item onto the vertical centre of the messages fab layout
		for (FabItem item : menu.items) {
			// For example, with a layout at y 100 and height 40 and a label at y 300 and height
			// 20, the offset is 120 minus 310, or -190.
			float offset = menu.messagesFabLayout.getY() + (menu.messagesFabLayout.getHeight() / 2)
					- (item.labelView.getY() + (item.labelView.getHeight() / 2));
			item.offsetY = offset;
			item.primaryView.setTranslationY(offset);
			item.secondaryView.setTranslationY(offset);
		}

		return true;
	}

}
