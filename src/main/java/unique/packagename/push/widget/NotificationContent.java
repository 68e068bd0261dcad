/*
 * Base view for push notification panels: each constructor inflates the subclass's
 * getNotificationLayout straight into this RelativeLayout, and subclasses then fill it through
 * setNotificationContentFromIntent. Subclasses share loadAvatar, which tries a stored thumbnail
 * for the contact's resolved number and then falls back to the contact directory's avatar.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.northeastvoip.ocy.R;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountManager2;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.StorageUtils;

public abstract class NotificationContent extends RelativeLayout {

	public NotificationContent(Context context) {
		super(context);
		inflateLayout(context);
	}

	public NotificationContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public NotificationContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	/**
	 * Runs inside the constructors, before subclass field initializers, so getNotificationLayout
	 * must return a constant rather than read subclass state.
	 */
	private void inflateLayout(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(getNotificationLayout(), this);
	}

	protected abstract int getNotificationLayout();
	public abstract void setNotificationContentFromIntent(Intent intent);

	public int getDefaultAvatar() {
		return R.drawable.ic_contact_round;
	}

	/**
	 * Call this method if you want to load user contact's avatar
	 * which has accountId.
	 */
	protected final void loadAvatar(ImageView view, String accountId)
	{
		// accountId must not be null; a leading plus is removed, so "+123" becomes "123", and the
		// directory fallback also receives the stripped id.
		if (accountId.startsWith("+")) {
			accountId = accountId.substring(1);
		}
		String realId = VippieApplication.getSipManager().getContactsSync().getVippieNumber(accountId);

		// getAvatarPath is compared with the text "null", not a null reference; for any other
		// value realId's thumbnail is read from storage, and a bitmap that AvatarLoader rejects
		// sends control to the directory fallback.
		if (!"null".equals(VippieApplication.getSipManager().getAvatarManager().getAvatarPath(realId)))
		{
			Bitmap bmpOriginal = BitmapFactory.decodeFile(StorageUtils.getStoragePath("avatars/") + realId + "_thumbnail.jpg");
			if (! AvatarLoader.getInstance().setAvatar(view, bmpOriginal)) {
				loadContactAvatar(view, accountId);
			}
		}
		else
		{
			loadContactAvatar(view, accountId);
		}
	}


	private void loadContactAvatar(ImageView view, String address)
	{
		Account2 account = null;
		AccountManager2 accountMgr = VippieApplication.getContactDirectory();

		if (address != null) {
			account = accountMgr.findAccountByKey(address, true);
		}

		Bitmap bmpOriginal = VippieApplication.getContactDirectory().loadAvatar(account, avatarCallback);

		AvatarLoader.getInstance().setAvatar(view, bmpOriginal);
	}

	/**
	 * Bitmaps delivered through this callback are discarded; the view shows only what the
	 * directory's loadAvatar returns directly.
	 */
	BitmapCallback<Account2> avatarCallback = new BitmapCallback<Account2>() {
		@Override
		public void onBitmapLoaded(final Bitmap bitmap) {
			// no-op
		}
	};
}
