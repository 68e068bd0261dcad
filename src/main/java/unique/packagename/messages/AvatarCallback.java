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
    public final void onBitmapLoaded(final Bitmap bitmap)
    {
        // Loaded on the loader's thread: the view is set on the UI thread. Once recycled is set,
        // late bitmaps are ignored so they cannot reach a view that has moved on.
        fragment.uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!recycled && fragment.titleActionView != null)
                {
                    fragment.titleActionView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
