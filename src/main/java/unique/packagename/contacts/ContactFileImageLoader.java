/*
 * Supplies a contact's avatar from a local file: it finds a vippie number among the account's
 * uris, asks the avatar manager for that number's file path and decodes the file into a bitmap. It
 * returns null when the account has no uris, when the path is the text "null", or when the file
 * cannot be opened, and it reports itself as cacheable.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.BitmapSource;

/**
 * First check uris for vippieNumber, then load file from file system, then decode it to have cached bitmap
 * 
 */
final class ContactFileImageLoader implements BitmapSource {

	@Override
	public Bitmap loadBitmap(Object c) {
		// Callers must pass an Account2, since the argument is cast without a check.
		return loadFromFile((Account2) c);
	}

	private static Bitmap loadFromFile(Account2 c) {
		Bitmap avatar = null;
		final AvatarManager manager = VippieApplication.getSipManager().getAvatarManager();

		final List<AccountUri> uris = c.uris;

		if (uris != null) {
			final String vippieNumber = VippieApplication.getSipManager().getContactsSync().findVippieNumber(uris);
			final String filePath = manager.getAvatarPath(vippieNumber);
			if (!"null".equals(filePath)) {
				InputStream is = null;
				try {
					is = new BufferedInputStream(new FileInputStream(filePath));
					avatar = BitmapFactory.decodeStream(is);
				} catch (final FileNotFoundException e) {
					Log2.warning("MessagesThreadsListAdapter: error reading file from path: " + filePath, e);
				} finally {
					// The stream is closed in finally even when decoding fails, and an error while
					// closing is ignored.
					if (is != null) {
						try {
							is.close();
						} catch (final IOException e) {
							// ignore
						}
					}
				}
			}
		}
		return avatar;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}
}
