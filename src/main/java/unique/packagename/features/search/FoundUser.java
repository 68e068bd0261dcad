/*
 * Holds one user returned by the search service, built from a JSON object with short keys or
 * restored from a Parcel so it can pass between Android components. writeToParcel and the Parcel
 * constructor handle fields by position, so both must keep the same order. getContactLabel picks
 * the text that identifies the user, and the static loadAvatar decodes an avatar file from disk
 * into an ImageView.
 */
package unique.packagename.features.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.avatar.AvatarLoader;

public class FoundUser implements Parcelable {
    /**
     * UserSearch treats a login of "-1" as a user with no avatar to fetch; both constructors
     * overwrite this default.
     */
    public String login = "-1";
    String firstName = "", lastName = "";
    public String email = "", userName = "";
    private String os = "";
    public String phoneNumber = "", country = "", city = "";
    private String timeSpan = "";
    /**
     * Set only when the service sends "fe" as "1"; the adapter and UserSearch look for avatar
     * files only when it is true.
     */
    boolean fileExist = false;

    /**
     * Each getString throws JSONException for a missing key, so one absent field rejects the whole
     * object; parseUsers catches that and drops only this user.
     */
    public FoundUser(JSONObject json) throws JSONException {
        login = json.getString("l");
        firstName = json.getString("fn");
        lastName = json.getString("ln");
        email = json.getString("em");
        userName = json.getString("un");
        os = json.getString("os");
        phoneNumber = json.getString("pn");
        country = json.getString("co");
        city = json.getString("ci");
        timeSpan = json.getString("ts");
        fileExist = "1".equals(json.getString("fe")) ? true : false;
    }

    /**
     * Reads in exactly the order that writeToParcel writes, so a new field has to be added at the
     * same position in both.
     */
    protected FoundUser(Parcel in) {
        this.login = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.userName = in.readString();
        this.os = in.readString();
        this.phoneNumber = in.readString();
        this.country = in.readString();
        this.city = in.readString();
        this.timeSpan = in.readString();
        // The boolean travels as a byte: 1 for true, 0 for false.
        this.fileExist = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(userName);
        dest.writeString(os);
        dest.writeString(phoneNumber);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(timeSpan);
        dest.writeByte((byte) (fileExist ? 1 : 0));
    }

    public static final Parcelable.Creator<FoundUser> CREATOR = new Parcelable.Creator<FoundUser>() {
        @Override
        public FoundUser createFromParcel(Parcel source) {
            return new FoundUser(source);
        }

        @Override
        public FoundUser[] newArray(int size) {
            return new FoundUser[size];
        }
    };

    @Override
    public String toString() {
        return "FoundUser [login=" + login + ", firstName=" + firstName + ", lastName=" + lastName + ", email="
                + email + ", userName=" + userName + ", os=" + os + ", phoneNumber=" + phoneNumber + ", country="
                + country + ", city=" + city + ", timeSpan=" + timeSpan + ", fileExist=" + fileExist + "]";
    }

    /**
     * An empty number falls back to userName, and a number without a leading plus gets one:
     * "48600100200" becomes "+48600100200", while "+1555" is returned unchanged.
     */
    public final String getContactLabel() {
        if (TextUtils.isEmpty(phoneNumber)) {
            return userName;
        } else if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.startsWith("+")) {
            return "+" + phoneNumber;
        }
        return phoneNumber;
    }

    /**
     * loads the avatar bitmap from the given file into the view, falls back to
     * the default contact image when the file is missing
     * 
     * @param context
     * @param avatar
     * @param fileName
     */
    public static void loadAvatar(Context context, ImageView avatar, String fileName) {
        // With a null context the view is left untouched.
        if (context != null) {
            try {
                // The circular background is set before decoding, so it stays on the view even
                // when the file is missing and the default icon is used.
                avatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.avatar_bg_circle));
                Log2.debug();
                // If the file cannot be opened, the FileNotFoundException sends control to the
                // catch below, which shows the default round contact icon.
                Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(fileName)));
                AvatarLoader.getInstance().setAvatar(avatar, bitmap);
            } catch (FileNotFoundException e) {
                avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_round));
                Log2.warning("FoundUser error loading avatar", e);
            }
        }
    }
}
