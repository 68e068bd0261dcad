/*
 * Rebuilds CommonChat objects from a parcel through its Parcel constructor, and allocates typed
 * arrays of them.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

final class CommonChatCreator implements Parcelable.Creator<CommonChat>
{
	@Override
	public final CommonChat createFromParcel(final Parcel in)
	{
		return new CommonChat(in);
	}

	@Override
	public final CommonChat[] newArray(final int size)
	{
		return new CommonChat[size];
	}
}
