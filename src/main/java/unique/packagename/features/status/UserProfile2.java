/*
 * Builds a user profile from a JSON object with the keys id, l, av, avdt, ts and tsdt, each
 * required, so a missing one throws JSONException. The avatar date is turned into milliseconds for
 * avatarLastChange and the status text goes into presenceText. The status date is kept only as the
 * raw string.
 */
package unique.packagename.features.status;

import android.text.TextUtils;

import com.jalvatra.log.Log2;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.DeviceUtils;

public final class UserProfile2 extends PresenceInfo {
    public final int id;
    public final String login; // login
    public final boolean hasAvatar; // av ("0"/"1")
    public String avatarDate;// avdt avatar date
    public final String timestampDate;// tsdt status date

    public UserProfile2(JSONObject json) throws JSONException {
        id = json.getInt("id");
        login = json.getString("l");

        String av = json.getString("av");
        // Only the exact string "1" sets hasAvatar; "0", an empty string or any other value leaves
        // it false.
        if ("1".equals(av)) {
            hasAvatar = true;
        }else {
            hasAvatar = false;
        }

        avatarDate = json.getString("avdt");
        // Stays 0 when the avatar date is empty or cannot be parsed.
        avatarLastChange = parseTime(avatarDate);

        presenceText = json.getString("ts");
        timestampDate= json.getString("tsdt");
    }

    /**
     * Tries the ISO format first and the space-separated one second, returning 0 for empty input
     * or when both fail; only the second failure is logged.
     */
    private static long parseTime(String dt) {
        long time = 0;
        if (!TextUtils.isEmpty(dt)) {
            try {
                time = DeviceUtils.isoDateTimeFormat.parse(dt).getTime();
            } catch (ParseException e) {
                try {
                    time = DeviceUtils.spacedDateTimeFormat.parse(dt).getTime();
                } catch (ParseException e1) {
                    Log2.info(" cannot parse date", e1);
                }
            }
        }
        return time;
    }

   }
