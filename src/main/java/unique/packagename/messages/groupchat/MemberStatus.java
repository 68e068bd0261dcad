/*
 * Maps the one-letter member status codes to constants, both for Gson through the annotations and
 * for org.json through fromString.
 */
package unique.packagename.messages.groupchat;

import com.google.gson.annotations.SerializedName;

public enum MemberStatus
{
    @SerializedName(value = "j")
    JOINED("j"),

    @SerializedName(value = "w")
    WAITING("w"),

    @SerializedName(value = "l")
    LEFT("l"),

    @SerializedName(value = "d")
    DELETED("d");

    private String status;

    MemberStatus(String statusText)
    {
        this.status = statusText;
    }

    public final String getStatusText()
    {
        return status;
    }

    public static MemberStatus fromString(String text)
    {
        if (text != null)
        {
            for (MemberStatus stat : MemberStatus.values())
            {
                // The match ignores case, so J and j both give JOINED; null or unknown text
                // returns null.
                if (text.equalsIgnoreCase(stat.status))
                {
                    return stat;
                }
            }
        }
        return null;
    }
}
