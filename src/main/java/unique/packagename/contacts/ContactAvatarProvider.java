package unique.packagename.contacts;

import android.graphics.Bitmap;

import com.jalvatra.account.Account2;

/**
 * Combines avatar loading with selection and context menu callbacks for one contact list owner.
 */
public interface ContactAvatarProvider extends ContactSelectionListener,
		ContactContextMenuListener {

	/**
	 * @param data the account
	 * @return the Bitmap or null
	 */
	public Bitmap loadAvatar(Account2 data);
}
