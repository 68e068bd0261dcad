/*
 * Receives an avatar bitmap loaded asynchronously for an account URI and passes it to the
 * AvatarLoader, which sets it on the ImageView captured when the row asked for the avatar.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalvatra.account.AccountUri;

import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.util.BitmapCallback;

final class ContactAvatarCallback implements BitmapCallback<AccountUri> {

    final ContactListRow outer;
    final AvatarLoader loader;
    final ImageView view;

    ContactAvatarCallback(ContactListRow row, AvatarLoader loader, ImageView icon) {
        outer = row;
        this.loader = loader;
        view = icon;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The view is the one captured at construction, so a recycled row view can receive the
        // bitmap of an earlier request.
        loader.setAvatar(view, bitmap);
    }
}
