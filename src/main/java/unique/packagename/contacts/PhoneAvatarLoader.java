/*
 * Loads an avatar for a phone-number uri: the uri's user part is normalized and mapped to a vippie
 * number through the contacts sync, and that number's avatar file is decoded into a bitmap. It
 * returns null when no vippie number is found, when the path is the text "null", or when the file
 * is missing. Unlike the file loader for whole contacts, it reports itself as not cacheable.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.BitmapSource;

/**
 * Resolve vippie number from phoneContacts and load file from file system, then decode it to have cached bitmap
 * 
 */
final class PhoneAvatarLoader implements BitmapSource {

	@Override
	public Bitmap loadBitmap(Object d) {
		return loadByPhone((AccountUri) d);
	}

	private static Bitmap loadByPhone(AccountUri d) {
		Bitmap avatar = null;
		String.format("AvatarManagerImageLoader load for phone: %s", d.uri);
		Log2.debug();
		final AvatarManager manager = VippieApplication.getSipManager().getAvatarManager();
		// The lookup uses the normalized form of the uri's user part, not its raw text.
		final String normalizedPhoneNumber = SipContactsSync.normalizeNumber(d.uri.user);
		final String vippieNumber = VippieApplication.getSipManager().getContactsSync().getVippieNumber(normalizedPhoneNumber);
		String.format("AvatarManagerImageLoader login:%s for normalized phone:%s", vippieNumber, normalizedPhoneNumber);
		Log2.debug();
		// Without a vippie number, no avatar path is requested and null is returned.
		if (vippieNumber != null) {
			final String filePath = manager.getAvatarPath(vippieNumber);
			
			String
					.format("AvatarManagerImageLoader load login:%s file:%s phone:%s",
							vippieNumber,
							filePath, d);
			Log2.debug();
			if (!"null".equals(filePath)) {
				InputStream is = null;
				try {
					is = new BufferedInputStream(new FileInputStream(filePath));
					avatar = BitmapFactory.decodeStream(is);
				} catch (final FileNotFoundException e) {
					Log2.warning("MessagesThreadsListAdapter: error reading file from path: " + filePath, e);
				} finally {
					// Unlike in the contact file loader, a failure to close the stream is logged
					// rather than ignored.
					if (is != null) {
						try {
							is.close();
						} catch (final IOException e) {
							Log2.warning("MessagesThreadsListAdapter: error closing file: " + filePath, e);
						}
					}
				}
			}
		}

		return avatar;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
}
