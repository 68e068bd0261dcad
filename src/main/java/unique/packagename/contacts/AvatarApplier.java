/*
 * Receives a loaded avatar bitmap and posts itself to the owner fragment's handler, so that run
 * sets the avatar on that handler's thread. A null bitmap, or one arriving while cancelled is set,
 * is dropped. When the owner shows the call log, the avatar also becomes clickable.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;

import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;

/**
 * Applies an asynchronously loaded avatar bitmap on the thread of the owner's handler.
 */
final class AvatarApplier implements Runnable, unique.packagename.util.BitmapCallback<AccountUri> {
    final ContactInfoFragment owner;
    private Bitmap pendingBitmap;
    boolean cancelled;

    @Override
    public final void onBitmapLoaded(Bitmap result) {
        if (!this.cancelled && (result != null)) {
            // The bitmap is stored before posting because run reads it from this field on the
            // handler's thread.
            this.pendingBitmap = result;
            owner.handler.post(this);
        }
    }

    @Override
    public final void run() {
        unique.packagename.features.avatar.AvatarLoader.getInstance().setAvatar(owner.avatarImage, pendingBitmap);
        if (owner.showCallLog) {
            owner.avatarImage.setOnClickListener(ContactInfoFragment.getAvatarClickListener(owner));
        }

        Log2.error();
    }

    AvatarApplier(ContactInfoFragment owner) {
        super();
        this.owner = owner;
    }
}
