/*
 * Holds one chat's notification, mute and background settings, keyed by an identifier and a type.
 * Fields start from system ringtone defaults and a "not muted" date, and SqlitePolicyDao loads
 * them into this object or writes them back. save() uses wasWritten to choose between insert and
 * update, and isMuted() clears and saves an expired mute as a side effect. The mute period is held
 * as a menu view id and stored as a small code through MUTE_PERIOD_MAP. FetchValues carries only
 * the identifier and type through an Intent or Bundle, so the receiving screen can load the policy
 * again.
 */
package unique.packagename.features.policies;

import android.graphics.Color;
import android.media.RingtoneManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import unique.packagename.settings.preference.VibrationType;
import unique.packagename.util.StringUtils2;

public final class Policy
{

    /**
     * Same default ringtone URI as DEFAULT_CALL_RINGTONE, but public for use outside this class.
     */
    public static final String DEFAULT_RINGTONE = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_RINGTONE).toString();
    private static final String DEFAULT_CALL_RINGTONE = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_RINGTONE).toString();
    private static final String DEFAULT_MESSAGE_RINGTONE = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION).toString();
    /**
     * Each row pairs a mute menu view id with the code stored in the database column; both
     * converters scan these rows in order.
     */
    private static final int[][] MUTE_PERIOD_MAP = new int[][]{
            {R.id.mute_chat_for_8h, 1},
            {R.id.mute_chat_for_1w, 2},
            {R.id.mute_chat_for_1y, 3},
    };
    /**
     * Together with type, this is the key that SqlitePolicyDao uses to select the row.
     */
    String identifier;
    public int type;
    public boolean enableCustomNotification = false;
    public String messageRingtone = DEFAULT_MESSAGE_RINGTONE;
    public VibrationType messageVibrate = VibrationType.TYPE_DEFAULT;
    int messagePopupNotification;
    /**
     * An empty string means no notification light: isLightEnabled() returns false and
     * getLightColor() would give 0.
     */
    public String messageLightColorHex = "";
    public String callRingtone = DEFAULT_CALL_RINGTONE;
    public VibrationType callVibrate = VibrationType.TYPE_DEFAULT;
    boolean saveIncomingMedia = false;
    /**
     * A time of -1 marks "not muted": isMuted() returns false for any time at or below -1, and
     * resetMute() restores this value.
     */
    public Date muteDate = new Date(-1);
    public boolean muteButNotifications = false;
    public String backgroundImage = "";
    /**
     * Holds a view id, not the stored code; SqlitePolicyDao converts it with muteIdToPeriod on
     * write and mutePeriodToId on read.
     */
    public int mutePeriod = R.id.mute_chat_for_8h;
    /**
     * True once a row exists for this key, either after the first save() or when loadPolicy found
     * a row; it decides insert versus update.
     */
    boolean wasWritten = false;

    Policy(String identifier, int type)
    {
        this.identifier = identifier;
        this.type = type;
    }

    /**
     * Returns the stored code for a menu id: R.id.mute_chat_for_1w gives 2, and an id not in the
     * map falls back to 1.
     */
    static int muteIdToPeriod(int id)
    {
        int period = 1;
        for (int i = 0; i < MUTE_PERIOD_MAP.length; i++)
        {
            if (MUTE_PERIOD_MAP[i][0] == id)
            {
                period = MUTE_PERIOD_MAP[i][1];
                break;
            }
        }
        return period;
    }

    /**
     * Inverse of muteIdToPeriod: code 3 gives R.id.mute_chat_for_1y, and an unknown code such as 5
     * falls back to R.id.mute_chat_for_8h.
     */
    static int mutePeriodToId(int period)
    {
        int id = R.id.mute_chat_for_8h;
        for (int i = 0; i < MUTE_PERIOD_MAP.length; i++)
        {
            if (MUTE_PERIOD_MAP[i][1] == period)
            {
                id = MUTE_PERIOD_MAP[i][0];
                break;
            }
        }
        return id;
    }

    public static Uri toUri(String uri)
    {
        return Uri.parse(uri);
    }

    /**
     * Only changes memory; the caller must call save() for the change to reach the database.
     */
    public final void resetMute()
    {
        muteDate = new Date(-1);
        muteButNotifications = false;
    }

    public final boolean isLightEnabled()
    {
        return !StringUtils2.isEmpty(messageLightColorHex);
    }

    /**
     * Returns 0 when the hex string is empty or unparsable, so callers should check
     * isLightEnabled() first.
     */
    public final int getLightColor()
    {
        try
        {
            return Color.parseColor(messageLightColorHex);
        }
        catch (IllegalArgumentException e)
        {
            // Parse failures are logged and fall through to the 0 return below.
            Log2.warning("Policy error getMessageLightColor: ", e);
        }
        return 0;
    }

    public final String getBackgroundImage()
    {
        new StringBuilder("Policy getBackgroundImage: ").append(backgroundImage);
        Log2.debug();
        return backgroundImage;
    }

    public final void setBackgroundImage(String backgroundImage)
    {
        Log2.debug();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Looks up the disk cache file filed under the old background value, before the field is
        // replaced.
        File oldBg = imageLoader.getDiskCache().get(this.backgroundImage);
        if (oldBg.exists())
        {
            oldBg.delete();
        }
        // Also evicts the old value from the memory cache, so the replaced image is served from
        // neither cache.
        ImageLoader.getInstance().getMemoryCache().remove(this.backgroundImage);
        this.backgroundImage = backgroundImage;
    }

    /**
     * Makes a new DAO on each call. The flag is set before the insert, so every later save() on
     * this object updates the row instead of adding another.
     */
    public final void save()
    {
        final PolicyDao dao = new SqlitePolicyDao();
        if (wasWritten)
        {
            dao.updatePolicy(this);
        }
        else
        {
            wasWritten = true;
            dao.insertPolicy(this);
        }
    }

    public final boolean isMuted()
    {
        // The sentinel from resetMute() or the initial field value means not muted, and no
        // database write is done.
        if (muteDate.getTime() <= -1)
        {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Muted while the current time is before muteDate; for example, a muteDate eight hours
        // ahead gives true.
        boolean muted = now.getTime().before(muteDate);
        if (!muted)
        {
            // Reset the value if it is no longer relevant
            resetMute();
            // An expired mute is written back at once, so calling isMuted() can update the
            // database row.
            save();
        }
        return muted;
    }

    @Override
    public final String toString()
    {
        final StringBuilder sb = new StringBuilder("Policy{");
        sb.append("mIdentify='").append(identifier).append('\'');
        sb.append(", mType=").append(type);
        sb.append(", mEnableCustomNotification=").append(enableCustomNotification);
        sb.append(", mMessageRingtone='").append(messageRingtone).append('\'');
        sb.append(", mMessageVibrateType=").append(messageVibrate.ordinal());
        sb.append(", mMessagePopupNotification=").append(messagePopupNotification);
        sb.append(", mMessageLightColorHexString=").append(messageLightColorHex);
        sb.append(", mCallRingtone='").append(callRingtone).append('\'');
        sb.append(", mCallVibrate=").append(callVibrate.ordinal());
        sb.append(", mSaveIncomingMedia=").append(saveIncomingMedia);
        sb.append(", mMuteDate=").append(muteDate);
        sb.append(", mMuteDatePeriod=").append(mutePeriod);
        sb.append(", mMuteButNotifications=").append(muteButNotifications);
        sb.append(", mBackgroundImage='").append(backgroundImage).append('\'');
        sb.append(", wasWritten=").append(wasWritten);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Carries only the key of a policy between components; the receiver loads the full Policy
     * again through SqlitePolicyDao.loadPolicy(FetchValues).
     */
    public static class FetchValues
            implements Parcelable
    {

        /**
         * Rebuilds instances through the Parcel constructor, which reads the fields in the order
         * writeToParcel writes them.
         */
        public static final Parcelable.Creator<FetchValues> CREATOR = new Parcelable.Creator<FetchValues>()
        {
            @Override
            public final FetchValues createFromParcel(Parcel in)
            {
                return new FetchValues(in);
            }

            @Override
            public final FetchValues[] newArray(int size)
            {
                return new FetchValues[size];
            }
        };
        public final String identifier;
        public final int type;

        /**
         * putInIntent and putInBundle share the "policy_fetch_values" key that fromIntent and
         * fromBundle read.
         */
        public static void putInIntent(Intent intent, FetchValues value)
        {
            intent.putExtra("policy_fetch_values", value);
        }

        public static void putInBundle(Bundle outState, FetchValues value)
        {
            outState.putParcelable("policy_fetch_values", value);
        }

        /**
         * Reads the extras Bundle and looks up the same key as fromBundle.
         */
        public static FetchValues fromIntent(Intent intent)
        {
            return fromBundle(intent.getExtras());
        }

        public static FetchValues fromBundle(Bundle extras)
        {
            return (FetchValues) extras.getParcelable("policy_fetch_values");
        }

        public FetchValues(String identifier, int type)
        {
            this.identifier = identifier;
            this.type = type;
        }

        /**
         * Reads the string and then the int; this order must match writeToParcel.
         */
        protected FetchValues(Parcel in)
        {
            identifier = in.readString();
            type = in.readInt();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(identifier);
            dest.writeInt(type);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("FetchValues{");
            sb.append("identifier='").append(identifier).append('\'');
            sb.append(", type=").append(type);
            sb.append('}');
            return sb.toString();
        }
    }
}
