/*
 * Loads a contact's photo through the platform contacts provider: it builds the contact uri from
 * the account's id and decodes the photo stream, returning null when the contact has no photo.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.jalvatra.account.Account2;

import java.io.InputStream;

import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapSource;

/**
 * Load img from Android contact ID
 * 
 */
final class ContactPhotoLoader implements BitmapSource {
	@Override
	public Bitmap loadBitmap(Object c) {
		// Callers must pass an Account2.
		final long contactId = ((Account2) c).id;

		final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		final InputStream picStream = Contacts.openContactPhotoInputStream(VippieApplication.getResolver(), uri);
		if (picStream != null) {
			return BitmapFactory.decodeStream(picStream);
		}

		return null;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}
}
