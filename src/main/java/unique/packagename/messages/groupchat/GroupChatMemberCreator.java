/*
 * Rebuilds GroupChatMember objects from a parcel through their Parcel constructor, and allocates
 * typed arrays of them.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupChatMemberCreator implements Parcelable.Creator<GroupChatMember>
{
	@Override
	public final GroupChatMember createFromParcel(final Parcel in)
	{
		return new GroupChatMember(in);
	}

	@Override
	public final GroupChatMember[] newArray(final int size)
	{
		return new GroupChatMember[size];
	}
}
