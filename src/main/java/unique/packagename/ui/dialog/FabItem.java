/*
 * Per-entry state of a FabMenu: the views it moves and fades, its label, and the vertical distance
 * they travel.
 */
package unique.packagename.ui.dialog;

import android.view.View;

final class FabItem {
	
	final FabMenu menu;
	FabItem(FabMenu fabMenu) {
		menu = fabMenu;
	}
	
	View primaryView;
	View labelView;
	float offsetY;
	
	View secondaryView;
}
