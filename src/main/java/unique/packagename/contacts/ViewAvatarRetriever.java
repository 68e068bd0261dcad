/*
 * Avatar retriever that, once every check in the base class passes, sets the delivered bitmap on
 * one fixed image view through the shared avatar loader singleton. It also keeps a reference to
 * the AvatarLoader that created and queued it.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

/**
 * One-off avatar loading unit of work.
 *
 * @see AvatarLoader#load(String, ImageView, Activity, Handler)
 */
final class ViewAvatarRetriever extends AvatarRetriever {
    private ImageView imageView;
    final AvatarLoader loader;

    public ViewAvatarRetriever(AvatarLoader loader, String uri, Activity activity, Handler uiHandler, ImageView imageView) {
        super(uri, activity, uiHandler);
        this.loader = loader;
        this.imageView = imageView;
    }

    @Override
    protected final void onAvatarReady(Bitmap avatar) {
        unique.packagename.features.avatar.AvatarLoader.getInstance().setAvatar(imageView, avatar);
    }
}
