/*
 * One shared instance, returned by both getInstance and getRenderer, sets either the given bitmap
 * or the round default contact drawable, and its return value tells the caller which happened.
 */
package unique.packagename.features.avatar;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;

/**
 * Puts an avatar bitmap into an ImageView, or the default contact picture when there is none.
 */
public final class AvatarLoader {

	private static final AvatarLoader INSTANCE = new AvatarLoader();

	public static AvatarLoader getInstance() {
		return INSTANCE;
	}

	public static AvatarLoader getRenderer() {
		return INSTANCE;
	}

	/**
	 * @return true when the bitmap was set, false when the default picture was shown instead
	 */
	public boolean setAvatar(ImageView view, Bitmap bitmap) {
		if (bitmap == null) {
			view.setImageResource(R.drawable.ic_contact_round);
			return false;
		}
		view.setImageBitmap(bitmap);
		return true;
	}
}
