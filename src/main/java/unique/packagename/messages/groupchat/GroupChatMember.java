/*
 * Represents one group chat member as read from server JSON, from Gson or from a parcel, and
 * identifies the member by login. The Gson names and the JSON constructor use the same short keys.
 * The parcel methods write and read fields in the same order. Equality and hashing look only at
 * memberLogin.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMember implements Parcelable
{
    @Expose
    @SerializedName(value = "l")
    public String memberLogin;

    @Expose
    @SerializedName(value = "s")
    public MemberStatus status;

    @Expose
    @SerializedName(value = "a")
    public boolean isAdmin = false;

    @Expose
    @SerializedName(value = "dn")
    public String displayName;

    /**
     * Package-private so GroupChatContact can copy it.
     */
    @Expose
    @SerializedName(value = "ts")
    String timestamp;

    /**
     * New members start as WAITING and not admin.
     */
    public GroupChatMember(String memberLogin, String displayName, String date)
    {
        this.memberLogin = memberLogin;
        this.displayName = displayName;
        this.timestamp = date;
        this.status = MemberStatus.WAITING;
    }

    /**
     * Reads in writeToParcel's order: login, display name, timestamp, status, then the admin byte.
     */
    protected GroupChatMember(Parcel in)
    {
        memberLogin = in.readString();
        displayName = in.readString();
        timestamp = in.readString();
        status = ((MemberStatus) in.readValue(MemberStatus.class.getClassLoader()));
        isAdmin = in.readByte() != 0;
    }

    public GroupChatMember(JSONObject jsonMember)
    {
        try
        {
            memberLogin = jsonMember.getString("l");
            displayName = jsonMember.getString("dn");
            timestamp = jsonMember.getString("ts");
            // An unknown status letter gives a null status; a missing a key gives false.
            status = MemberStatus.fromString(jsonMember.getString("s"));
            isAdmin = jsonMember.optBoolean("a");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public GroupChatMember(String memberName, String memberDisplayName, String addedDate, MemberStatus status, boolean isAdmin)
    {
        this(memberName, memberDisplayName, addedDate);
        this.status = status;
        this.isAdmin = isAdmin;
    }

    @Override
    public String toString()
    {
        return memberLogin;
    }

    @Override
    public int hashCode()
    {
        // Same rule as equals: only the login counts, and a null login hashes to 31.
        return 31 + ((memberLogin == null) ? 0 : memberLogin.hashCode());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires an exact class match, so a GroupChatContact never equals a plain
        // GroupChatMember with the same login.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        GroupChatMember other = (GroupChatMember) obj;
        if (memberLogin == null)
        {
            if (other.memberLogin != null)
            {
                return false;
            }
        }
        else if (!memberLogin.equals(other.memberLogin))
        {
            return false;
        }
        return true;
    }

    public static boolean isAdminCode(int role)
    {
        // Only role 1 counts as admin.
        return role == 1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(memberLogin);
        dest.writeString(displayName);
        dest.writeString(timestamp);
        // writeValue handles the enum and a null status alike; readValue in the Parcel constructor
        // reverses it.
        dest.writeValue(status);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
    }

    /**
     * Required by Parcelable to recreate members from a parcel.
     */
    public static final Parcelable.Creator<GroupChatMember> CREATOR = new GroupChatMemberCreator();
}
