package unique.packagename.features.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a UserProfile from a Parcel through the Parcel constructor.
 */
final class UserProfile$1 implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new UserProfile(in);
	}

	public final Object[] newArray(int size) {
		return new UserProfile[size];
	}
}
