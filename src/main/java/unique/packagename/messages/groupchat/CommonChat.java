/*
 * Holds one group chat as a server JSON object with short Gson field names, and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. A flag byte goes before the member list, so a null list stays null
 * after the round trip. CommonChatCreator rebuilds instances through that constructor.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class CommonChat implements Parcelable
{
    @Expose
    @SerializedName(value = "id")
    public int chatId;

    @Expose
    @SerializedName(value = "gs")
    public String subject;

    @Expose
    @SerializedName(value = "gm")
    public List<GroupChatMember> members = new ArrayList<GroupChatMember>();

    @Expose
    @SerializedName(value = "ts")
    private String timestamp;

    @Expose
    @SerializedName(value = "ae")
    private String addedBy;

    @Expose
    @SerializedName(value = "at")
    private String addedAt;

    protected CommonChat(final Parcel in)
    {
        subject = in.readString();
        chatId = in.readInt();
        timestamp = in.readString();
        addedBy = in.readString();
        addedAt = in.readString();
        // Flag 0x01 means a list follows; any other byte restores members as null, matching
        // writeToParcel.
        if (in.readByte() == 0x01)
        {
            members = new ArrayList<GroupChatMember>();
            in.readList(members, GroupChatMember.class.getClassLoader());
        }
        else
        {
            members = null;
        }
    }

    /**
     * Required by Parcelable to recreate instances from a parcel.
     */
    public static final Parcelable.Creator<CommonChat> CREATOR = new CommonChatCreator();

    @Override
    public String toString()
    {
        // Reflection lists every field, including the private ones.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(subject);
        dest.writeInt(chatId);
        dest.writeString(timestamp);
        dest.writeString(addedBy);
        dest.writeString(addedAt);
        if (members == null)
        {
            // Written before the list so the reader knows whether one follows.
            dest.writeByte((byte) (0x00));
        }
        else
        {
            dest.writeByte((byte) (0x01));
            dest.writeList(members);
        }
    }
}
