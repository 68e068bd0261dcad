package unique.packagename.messages;

import android.graphics.Bitmap;

import com.jalvatra.account.Account2;

import unique.packagename.util.BitmapCallback;

/**
 * Sets the loaded avatar on the title action view unless the callback was marked recycled.
 */
final class AvatarCallback implements BitmapCallback<Account2>
{
    final MessagesFragment fragment;
    boolean recycled;

    AvatarCallback(MessagesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap)
    {
        // Once recycled is set, late bitmaps are ignored so they cannot reach a view that has
        // moved on.
        if (!recycled && fragment.titleActionView != null)
        {
            fragment.titleActionView.setImageBitmap(bitmap);
        }
    }
}
