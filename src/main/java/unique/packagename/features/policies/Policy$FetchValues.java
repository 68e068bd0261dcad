package unique.packagename.features.policies;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcelable key (identifier and type) used to pass which policy to load between components.
 */
public class Policy$FetchValues
        implements Parcelable
{

    public static final Parcelable.Creator<Policy$FetchValues> CREATOR = new Policy$FetchValues$1();
    public final String identifier;
    public final int type;

    public static void putInIntent(Intent intent, Policy$FetchValues value)
    {
        intent.putExtra("policy_fetch_values", value);
    }

    public static void putInBundle(Bundle outState, Policy$FetchValues value)
    {
        outState.putParcelable("policy_fetch_values", value);
    }

    /**
     * Throws if the intent has no extras. Returns null when the key is absent.
     */
    public static Policy$FetchValues fromIntent(Intent intent)
    {
        return fromBundle(intent.getExtras());
    }

    public static Policy$FetchValues fromBundle(Bundle extras)
    {
        return (Policy$FetchValues) extras.getParcelable("policy_fetch_values");
    }

    public Policy$FetchValues(String identifier, int type)
    {
        this.identifier = identifier;
        this.type = type;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: identifier, then type.
     */
    protected Policy$FetchValues(Parcel in)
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
