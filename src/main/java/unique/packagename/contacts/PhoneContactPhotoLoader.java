/*
 * Finds the platform contact photo for a phone-number uri: the uri's user part is used as a key
 * into the app's contact directory, and the matching account's id is used to open and decode the
 * contact photo. It returns null when no account matches or when the contact has no photo.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;

import java.io.InputStream;

import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapSource;

/**
 * Load img from the Android contact found by phone number
 * 
 */
final class PhoneContactPhotoLoader implements BitmapSource {
    @Override
    public Bitmap loadBitmap(final Object d) {
        final String phone = ((AccountUri) d).uri.user;
        final Account2 c = VippieApplication.getContactDirectory().findAccountByKey(phone, true);

        // When there is no directory entry, the provider query is skipped entirely.
        if (c != null) {
            final long contactId = c.id;

            final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            final InputStream picStream = Contacts.openContactPhotoInputStream(VippieApplication.getResolver(), uri);
            if (picStream != null) {
                return BitmapFactory.decodeStream(picStream);
            }
        }

        return null;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
