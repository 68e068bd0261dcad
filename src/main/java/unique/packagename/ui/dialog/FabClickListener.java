/*
 * Toggles a FabMenu between expanded and collapsed. Each click flips the flag, swaps the button's
 * icon and tint, and animates every item's primary and secondary views together. The views slide
 * between their stored offset and their laid-out position while fading in or out. Each click also
 * plays the menu's press animation and starts the new icon if it is animatable.
 */
package unique.packagename.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public final class FabClickListener implements OnClickListener {

	final FabMenu menu;
	
	public FabClickListener(FabMenu fabMenu) {
		menu = fabMenu;
	}

	@Override
	public final void onClick(View v) {
		v.startAnimation(menu.clickAnimation);
		// The flag flips before branching, so each branch handles the state being entered.
		menu.expanded = !menu.expanded;
		if (menu.expanded) {
			menu.fab.setImageResource(menu.expandedIcon);
			menu.fab.setBackgroundTintList(ColorStateList.valueOf(menu.rootView.getResources().getColor(
				menu.expandedColor)));

			AnimatorSet setTranslateIn = new AnimatorSet();
			List<Animator> l = new ArrayList<>();

			for (FabItem item : menu.items) {
				// Translate-in runs from offsetY back to 0, the laid-out position; for example, an
				// offsetY of 120 starts the view 120 px lower and ends it in place.
				l.add(menu.createTranslateIn(item.primaryView, item.offsetY));
				l.add(menu.createTranslateIn(item.secondaryView, item.offsetY));

				l.add(menu.createFadeIn(item.primaryView));
				l.add(menu.createFadeIn(item.secondaryView));

			}

			setTranslateIn.playTogether(l);
			setTranslateIn.start();

			// Runs after setImageResource, so it starts the newly set drawable.
			menu.startIconAnimation();

		} else {
			menu.fab.setImageResource(menu.collapsedIcon);
			menu.fab.setBackgroundTintList(ColorStateList.valueOf(menu.rootView.getResources().getColor(
				menu.collapsedColor)));

			AnimatorSet setTranslateOut = new AnimatorSet();
			List<Animator> l = new ArrayList<>();

			for (FabItem item : menu.items) {
				// Translate-out runs from 0 to offsetY, the reverse of the expand path, while the
				// views fade to alpha 0.
				l.add(menu.createTranslateOut(item.primaryView, item.offsetY));
				l.add(menu.createTranslateOut(item.secondaryView, item.offsetY));

				l.add(menu.createFadeOut(item.primaryView));
				l.add(menu.createFadeOut(item.secondaryView));

			}

			setTranslateOut.playTogether(l);
			setTranslateOut.start();

			menu.startIconAnimation();
		}

	}
}
