/*
 * Carries one plan's details between screens as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR rebuilds instances from that
 * stream; reordering either side shifts every later field.
 */
package unique.packagename.features.plans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Plan implements Parcelable
{

	protected Plan(Parcel in)
	{
		planId = in.readInt();
		description = in.readString();
		title = in.readString();
		unitType = in.readInt();
		amount = in.readDouble();
		price = in.readDouble();
		// Each boolean travels as one byte, where any nonzero value reads as true.
		active = in.readByte() != 0;
		available = in.readByte() != 0;
		subscribed = in.readByte() != 0;
		duration = in.readInt();
		expiryDate = in.readString();
		timeLeft = in.readString();
		// A flag byte precedes the feature list so a null list comes back as null rather than
		// empty; 0x01 means a list follows.
		if (in.readByte() == 0x01)
		{
			features = new ArrayList<String>();
			in.readList(features, String.class.getClassLoader());
		}
		else
		{
			features = null;
		}
	}

	public Plan()
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(planId);
		dest.writeString(description);
		dest.writeString(title);
		dest.writeInt(unitType);
		dest.writeDouble(amount);
		dest.writeDouble(price);
		dest.writeByte((byte) (active ? 0x01 : 0x00));
		dest.writeByte((byte) (available ? 0x01 : 0x00));
		dest.writeByte((byte) (subscribed ? 0x01 : 0x00));
		dest.writeInt(duration);
		dest.writeString(expiryDate);
		dest.writeString(timeLeft);
		if (features == null)
		{
			dest.writeByte((byte) (0x00));
		}
		else
		{
			dest.writeByte((byte) (0x01));
			dest.writeList(features);
		}
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>()
	{
		@Override
		public Plan createFromParcel(Parcel in)
		{
			return new Plan(in);
		}

		@Override
		public Plan[] newArray(int size)
		{
			return new Plan[size];
		}
	};

	int planId;
	String description;
	String title;
	int unitType;
	double amount;
	double price;
	boolean active;
	boolean available;
	boolean subscribed;
	int duration;
	String expiryDate;
	/**
	 * timeLeft holds text built by PlanInfoFragment.formatDuration, such as "< 1 min", and is
	 * shown together with expiryDate.
	 */
	String timeLeft;
	ArrayList<String> features;

}
