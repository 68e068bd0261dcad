/*
 * Immutable value for what the user registers with, passed between components as a Parcelable. The
 * phone constructor stores the ISO code, country code and raw number and joins the code and number
 * into preparedNumber. The email constructor sets isEmailRegister and leaves rawNumber and
 * preparedNumber empty. The parcel constructor reads the fields in the same order writeToParcel
 * writes them.
 */
package unique.packagename.registration.number;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationNumber implements Parcelable {
    public final String preparedNumber;
    public final boolean isEmailRegister;

    /**
     * Country ISO code.
     */
    public final String countryIso;

    /**
     * Country code.
     */
    public final String countryCode;
    /**
     * Phone number without the country code.
     */
    public final String rawNumber;

    /**
     * Prepared Number Object for Email
     */
    public RegistrationNumber(String email,String emailCountryCode){
        // In email mode countryIso holds the email address and countryCode holds the email country
        // code. Readers must check isEmailRegister before treating these as country data.
        this.countryIso = email;
        this.countryCode = emailCountryCode;
        this.rawNumber = "";
        this.isEmailRegister = true;
        this.preparedNumber = "";
    }

    public RegistrationNumber(final String countryIso, final String countryCode, final String rawNumber) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
        this.rawNumber = rawNumber;
        this.isEmailRegister = false;
        // This is plain concatenation with no separator: code "48" and raw number "600100200" give
        // "48600100200".
        this.preparedNumber = countryCode + rawNumber;
    }

    /* Parcelable interface */
    protected RegistrationNumber(Parcel in) {
        // Reads must follow writeToParcel's order exactly: ISO, code, raw number, prepared number,
        // then the flag byte. Changing the order on one side without the other mixes up the
        // fields.
        countryIso = in.readString();
        countryCode = in.readString();
        rawNumber = in.readString();
        preparedNumber = in.readString();
        // The flag travels as one byte, 1 for email and 0 otherwise.
        isEmailRegister = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<RegistrationNumber> CREATOR = new Creator<RegistrationNumber>() {
        @Override
        public RegistrationNumber createFromParcel(Parcel in) {
            return new RegistrationNumber(in);
        }

        @Override
        public RegistrationNumber[] newArray(int size) {
            return new RegistrationNumber[size];
        }
    };

    @Override
    public int describeContents() {
        // The value 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryIso);
        dest.writeString(countryCode);
        dest.writeString(rawNumber);
        dest.writeString(preparedNumber);
        dest.writeByte((byte) (isEmailRegister ? 1 : 0));
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RegistrationNumber [countryIso=").append(countryIso).append(
                ", countryCode=").append(countryCode).append(", rawNumber=").append(rawNumber)
                .append(", preparedNumber=").append(preparedNumber).append(", isEmailRegister=")
                .append(isEmailRegister).append("]");
        return builder.toString();
    }
}
