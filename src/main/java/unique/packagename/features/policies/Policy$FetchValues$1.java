package unique.packagename.features.policies;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Policy$FetchValues. It rebuilds instances through the Parcel constructor.
 */
final class Policy$FetchValues$1
        implements Parcelable.Creator
{

    Policy$FetchValues$1()
    {
    }

    @Override
    public final Object createFromParcel(Parcel in)
    {
        return new Policy$FetchValues(in);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Policy$FetchValues[size];
    }
}
