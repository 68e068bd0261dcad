/*
 * Holds a contact's presence state with value equality. equals and hashCode both use sipUri,
 * presenceStatus, presenceText and avatarLastChange, so two instances that differ only in
 * presenceLastChange are equal.
 */
package unique.packagename.sip;

import com.northeastvoip.ocy.R;
import com.jalvatra.sip.SipUri;

public class PresenceInfo {

    private SipUri sipUri;

    // presence status
    public int presenceStatus = 0;

    public String presenceText = null;

    // avatar last change
    public long avatarLastChange = 0;

    public long presenceLastChange = 0;

    @Override
    public String toString() {
        // sipUri and presenceLastChange are left out of the text.
        return "PresenceInfo{" +
                "mPresenceStatus=" + presenceStatus +
                ", mPresenceText='" + presenceText + '\'' +
                ", mAvatarLastChange=" + avatarLastChange +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresenceInfo that = (PresenceInfo) o;

        if (presenceStatus != that.presenceStatus) return false;
        if (avatarLastChange != that.avatarLastChange) return false;
        // Null-safe: two null URIs match, while a null and a non-null do not.
        if (sipUri != null ? !sipUri.equals(that.sipUri) : that.sipUri != null) return false;
        return !(presenceText != null ? !presenceText.equals(that.presenceText) : that.presenceText != null);

    }

    @Override
    public int hashCode()
    {
        int result = sipUri != null ? sipUri.hashCode() : 0;
        result = 31 * result + presenceStatus;
        result = 31 * result + (presenceText != null ? presenceText.hashCode() : 0);
        // Folds the 64-bit time into an int by XOR of its high and low halves.
        result = 31 * result + (int) (avatarLastChange ^ (avatarLastChange >>> 32));
        return result;
    }

    public final int getStatusIconRes() {
        int ic = R.drawable.ic_status_gray;
        // Status 2 maps to the green icon, 6 to the push icon, and every other value to gray.
        switch(presenceStatus)
        {
            case 2:
                ic = R.drawable.ic_status_green;
                break;
            case 6:
                ic = R.drawable.ic_status_push;
                break;
            default:
                break;
        }

        return ic;
    }
}
