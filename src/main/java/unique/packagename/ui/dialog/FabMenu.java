/*
 * Holds the state of a floating action button menu built from views already in a root layout: the
 * expanded flag, the button, each state's icon and color resources, and the registered items.
 * addItem looks up an item's views, fades them out at once, and forwards clicks on its primary
 * button to the listener given at construction. FabClickListener reads this state and uses the
 * create methods for its animators. Item offsets depend on layout, so a pre-draw pass fills them
 * in later.
 */
package unique.packagename.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.List;

public final class FabMenu {

	public boolean expanded;
	/**
	 * fab is public and not set here; it must be assigned before addItem, because
	 * startIconAnimation reads it.
	 */
	public FloatingActionButton fab;
	public ViewGroup fabContainer;
	LinearLayout messagesFabLayout;
	AlphaAnimation clickAnimation;
	List<FabItem> items;
	public View rootView;
	int collapsedColor;
	int expandedColor;
	int collapsedIcon;
	int expandedIcon;
	OnClickListener clickListener;

	public FabMenu(View root, OnClickListener listener) {
		items = new ArrayList<>();
		expanded = false;
		// Press feedback that dims the clicked view from full to 80% opacity.
		clickAnimation = new AlphaAnimation(1.0f, 0.8f);
		collapsedColor = R.color.vippie_violet;
		// Both states use the same color resource, so on toggle only the icon visibly changes.
		expandedColor = R.color.vippie_violet;
		collapsedIcon = R.drawable.ic_list_add;
		expandedIcon = R.drawable.icon_x;

		clickListener = listener;
		rootView = root;
		messagesFabLayout = (LinearLayout) rootView.findViewById(R.id.messages_new_fab_layout);
		fabContainer = (ViewGroup) rootView.findViewById(R.id.fab_container);
		// Fails fast when the root lacks fab_container, the view whose tree the pre-draw pass
		// attaches to.
		if (fabContainer == null) {
			throw new RuntimeException("Fabs must be placed inside Relativelayout fab_container");
		}
	}

	final Animator createTranslateOut(View button, float height) {
		// Moves translationY from the laid-out position 0 by height pixels (positive is downward).
		// All four animator factories use the platform's medium animation time.
		ObjectAnimator animTranslate = ObjectAnimator.ofFloat(button, "translationY", 0, height);
			
		animTranslate.setDuration(rootView.getContext().getResources()
		.getInteger(android.R.integer.config_mediumAnimTime));
		return animTranslate;
	}

	final Animator createTranslateIn(View button, float height) {
		ObjectAnimator animTranslate = ObjectAnimator.ofFloat(button, "translationY", height, 0);
		animTranslate.setDuration(rootView.getContext().getResources()
			.getInteger(android.R.integer.config_mediumAnimTime));
		return animTranslate;
	}

	final Animator createFadeOut(View button) {
	
		ObjectAnimator fade = ObjectAnimator.ofFloat(button, "alpha", 1, 0);
		fade.setDuration(rootView.getContext().getResources()
			.getInteger(android.R.integer.config_mediumAnimTime));
		return fade;
	}

	final Animator createFadeIn(View button) {
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(button, "alpha", 0, 1);
		fadeIn.setDuration(rootView.getContext().getResources()
			.getInteger(android.R.integer.config_mediumAnimTime));
		return fadeIn;
	}

	final void startIconAnimation() {
		Drawable d = fab.getDrawable();
		// Only drawables implementing Animatable, such as animated vector drawables, are started;
		// a static icon is left as is.
		if (d instanceof Animatable) {
			((Animatable) d).start();
		}
		return;
	}

	public final void addItem(int primaryButtonID, int secondaryButtonID, int labelID) {
		View button = rootView.findViewById(primaryButtonID);
		FabItem item = new FabItem(this);
		item.primaryView = button;
		item.labelView = rootView.findViewById(labelID);
		// An id of 0 or less means the item has no secondary view, which stays null.
		if (secondaryButtonID > 0) {
			item.secondaryView = rootView.findViewById(secondaryButtonID);
		}

		// Fading to alpha 0 immediately starts each item hidden, matching the collapsed state
		// before the first toggle.
		AnimatorSet setFadeOut = new AnimatorSet();
		List<Animator> l = new ArrayList<>();
		l.add(createFadeOut(item.primaryView));
		// createFadeOut is called only when secondaryView is set.
		if (item.secondaryView != null) {
			l.add(createFadeOut(item.secondaryView));
		}
		setFadeOut.playTogether(l);
		setFadeOut.start();

		startIconAnimation();
		items.add(item);
		// Only the primary view gets a listener; clicks pass unchanged to the constructor's
		// listener.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				clickListener.onClick(v);

			}

		});
	}
}
