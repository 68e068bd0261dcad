/*
 * A Parcelable record of a contact id, display name and current phone number, so an entry can
 * travel in an Intent or Bundle. The fields are written as a long and two strings, and the private
 * Parcel constructor reads them back in that same order. CREATOR is the static factory the
 * platform uses to rebuild single entries and arrays.
 */
package unique.packagename.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class ParacerableContactEntry implements Parcelable {

	public ParacerableContactEntry(long id, String name, String phone) {
		mId = id;
		mDisplayName = name;
		mCurrentPhone = phone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in the Parcel constructor. Swapping the
		// two strings would silently swap name and phone.
		dest.writeLong(mId);
		dest.writeString(mDisplayName);
		dest.writeString(mCurrentPhone);
	}

	private ParacerableContactEntry(Parcel in) {
		mId = in.readLong();
		mDisplayName = in.readString();
		mCurrentPhone = in.readString();
	}

	@Override
	public String toString() {
		return "ParacerableContactEntry [mId=" + mId + ", mDisplayName=" + mDisplayName + ", mCurrentPhone=" + mCurrentPhone + "]";
	}

	String mDisplayName;
	private long mId;
	public String mCurrentPhone;

	/**
	 * Parcelable requires this public static CREATOR for unparcelling. newArray only allocates an
	 * array of nulls.
	 */
	public static final Creator<ParacerableContactEntry> CREATOR = new Creator<ParacerableContactEntry>() {

		@Override
		public ParacerableContactEntry createFromParcel(Parcel source) {
			return new ParacerableContactEntry(source);
		}

		@Override
		public ParacerableContactEntry[] newArray(int size) {
			return new ParacerableContactEntry[size];
		}
	};
}
