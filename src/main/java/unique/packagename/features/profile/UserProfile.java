/*
 * Holds profile fields parsed from the server's JSON, which uses short keys such as fn, em and bd,
 * and moves them between components as a Parcelable. The Parcel constructor and writeToParcel must
 * read and write the fields in the same order. 1900-01-01 serves as the default birth date: an
 * empty string parses to it, and isDefaultBirthDate tests for it. changed records whether a setter
 * ever received a value that differs from the old one.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.util.DateFormatter;
import unique.packagename.util.DateUtils2;

public class UserProfile implements Parcelable {
	public static final Parcelable.Creator<UserProfile> CREATOR = new ParcelCreator();
	public static final Boolean DEFAULT_OPT_IN = false;
	String email = "";
	Date birthDate = null;
	Boolean subscribed = DEFAULT_OPT_IN;
	String username = "";
	public String firstName = "";
	public String lastName = "";
	public String gender = "";
	public String city = "";
	public String country = "";

	public String phone = "";
	int timeZone = 0;

	private boolean pendingSync = false;

	/**
	 * Once true it stays true; only markChanged sets it, and it is carried through the parcel.
	 */
	boolean changed = false;

	/**
	 * Parses a birth date in yyyy-MM-dd form; an empty string gives the
	 * default date 1900-01-01. Parse errors are not handled here.
	 */
	public static Date parseBirthDate(String birthDate) throws ParseException {
		DateFormatter format = new DateFormatter("yyyy-MM-dd");
		Date ret = null;
		if ("".equals(birthDate)) {
			ret = format.parse("1900-01-01");
		} else {
			ret = format.parse(birthDate);
		}
		return ret;
	}

	/**
	 * Any missing key resets the fields listed in the catch block to defaults, including those
	 * already read; phone is not reset. A bad date alone gives the default birth date.
	 */
	public UserProfile(final JSONObject json) {
		try {
			this.firstName = json.getString("fn");
			this.lastName = json.getString("ln");
			this.email = json.getString("em");
			this.country = json.getString("co");
			this.city = json.getString("ci");
			this.gender =json.getString("sx");
			this.timeZone = json.getInt("tz");
			try {
				// A missing bd key throws JSONException and goes to the outer reset, so only an
				// unparsable value is handled here.
				this.birthDate = parseBirthDate(json.getString("bd"));
			} catch (ParseException e) {
				e.printStackTrace();
				try {
					this.birthDate = parseBirthDate("1900-01-01");
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			int spi = json.getInt("sp");
			// Only 1 means subscribed, so 0 or 2 both give false.
			this.subscribed = 1 == spi;
			// If only un is missing, phone keeps the value just read, because the catch block does
			// not reset it.
			this.phone = json.getString("pn");
			this.username = json.getString("un");
		} catch (JSONException e) {
			e.printStackTrace();
			this.firstName = "";
			this.lastName = "";
			this.email = "";
			this.country = "";
			this.city = "";
			this.gender = "";
			this.timeZone = 0;
			try {
				this.birthDate = parseBirthDate("1900-01-01");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			this.subscribed = DEFAULT_OPT_IN;
			this.username = "";
		}
	}

	/**
	 * Formats the birth date as a short date string.
	 */
	public final String formatBirthDate(Context context) {
		return DateUtils2.formatShortDate(context, this.birthDate);
	}

	public final void setGender(String gender) {
		// Called before the assignment so the old value is still there to compare against.
		markChanged(this.gender, gender);
		this.gender = gender;
	}

	public UserProfile(Parcel from) {
		this.firstName = from.readString();
		this.lastName = from.readString();
		this.email = from.readString();
		this.country = from.readString();
		this.city = from.readString();
		this.gender = from.readString();
		this.timeZone = from.readInt();
		// Epoch milliseconds written by writeToParcel, so the date is never null after
		// unparcelling.
		this.birthDate = new Date(from.readLong());
		this.subscribed = ((from.readByte() == 1) ? true : false);
		this.phone = from.readString();
		this.username = from.readString();
		this.changed = ((from.readByte() == 1) ? true : false);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Must match the Parcel constructor field by field: names, email, country, city, gender,
	 * timeZone, birthDate, subscribed, phone, username, changed.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.email);
		dest.writeString(this.country);
		dest.writeString(this.city);
		dest.writeString(this.gender);
		dest.writeInt(this.timeZone);
		// Throws if birthDate is null.
		dest.writeLong(this.birthDate.getTime());
		// subscribed is a Boolean, so a null value would throw when unboxed.
		dest.writeByte((byte)(this.subscribed.booleanValue() ? 1 : 0));
		dest.writeString(this.phone);
		dest.writeString(this.username);
		dest.writeByte((byte)(this.changed ? 1 : 0));
	}

	final void markChanged(Object old, Object newVal) {
		// A null new value never marks a change, and once changed is true further calls skip the
		// comparison; setGender("m") over "f" sets it, and a later setGender("f") leaves it true.
		if ((newVal != null) && (!this.changed))
			this.changed = (!newVal.equals(old));
	}

	public static boolean isDefaultBirthDate(Date date) {
		boolean ret = false;
		try {
			// Compares against the default date through DateUtils2.isSameDay, and a parse failure
			// leaves the result false.
			ret = DateUtils2.isSameDay(date, parseBirthDate("1900-01-01"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The public CREATOR that Android uses to rebuild a UserProfile from a Parcel and to allocate
	 * typed arrays of it.
	 */
	static final class ParcelCreator implements Parcelable.Creator {
		public final Object createFromParcel(Parcel in) {
			return new UserProfile(in);
		}

		public final Object[] newArray(int size) {
			return new UserProfile[size];
		}
	}
}
