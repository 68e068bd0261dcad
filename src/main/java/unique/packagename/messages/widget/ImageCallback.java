/*
 * Avatar bitmap callback tied to a messages list adapter; loadContactAvatar hands one to the
 * contact directory when it loads a contact's avatar.
 */
package unique.packagename.messages.widget;

import android.graphics.Bitmap;

import com.jalvatra.account.Account2;

import unique.packagename.util.BitmapCallback;

final class ImageCallback
		implements BitmapCallback<Account2> {

	final MessagesListAdapter owner;

	ImageCallback(MessagesListAdapter messagesListAdapter) { this.owner = messagesListAdapter; }

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {

	}
}
