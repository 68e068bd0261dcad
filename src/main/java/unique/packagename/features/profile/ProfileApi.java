/*
 * Wraps the account's profile HTTP calls, each posting the stored login and password from
 * application settings as "l" and "p" to an endpoint resolved by the startup helper. Fetches go to
 * "/profile.ashx", optionally with a client name, and come back URL-decoded and parsed into a
 * JSONObject. Updates and email verification post to "/pd.ashx" and return the reply parsed as an
 * int, while "/un.ashx" takes a "un" value and returns raw text. Failures are logged or printed
 * and become null or 0 instead of exceptions. It also reads and writes saved values in the
 * preference store and loads the avatar image from storage.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.settings.SettingsStore;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

public final class ProfileApi {

    private static final DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd");

    /**
     * Returns null when requestProfile returns null, and also when decoding or JSON parsing
     * throws; the body is URL-decoded as UTF-8 first, so '+' becomes a space and %XX sequences are
     * expanded.
     */
    public static JSONObject fetchProfile() {
        try {
            String response = requestProfile();
            if (response != null) {
                response = URLDecoder.decode(response, "UTF-8");
                return new JSONObject(response);
            } else return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Same as fetchProfile, but the request carries "cl" when clientName is non-empty; a null or
     * empty clientName gives the same request as fetchProfile.
     */
    public static JSONObject fetchProfileByClient(final String clientName) {
        try {
            String response = requestProfileByClient(clientName);
            if (response != null) {
                response = URLDecoder.decode(response, "UTF-8");
                return new JSONObject(response);
            } else return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the server's reply as an int, or 0 when the post fails or the body is not a whole
     * number, e.g. "200" gives 200 and "OK" gives 0. Empty optional fields go out as the literal
     * "NULL"; country is sent as stored.
     */
    public static int setProfile(final Context context, UserProfile profile) {
        int result = 0;
        final List<NameValuePair> paramsList = new ArrayList<NameValuePair>(11);
        AccountSettings accountSettings = VippieApplication.getSettings();
        paramsList.add(new BasicNameValuePair("l", accountSettings.getUsername()));
        paramsList.add(new BasicNameValuePair("p", accountSettings.getPassword()));
        paramsList.add(new BasicNameValuePair("fn", nullIfEmpty(profile.firstName)));
        paramsList.add(new BasicNameValuePair("ln", nullIfEmpty(profile.lastName)));
        paramsList.add(new BasicNameValuePair("em", nullIfEmpty(profile.email)));
        paramsList.add(new BasicNameValuePair("co", profile.country));
        paramsList.add(new BasicNameValuePair("ci", nullIfEmpty(profile.city)));
        paramsList.add(new BasicNameValuePair("sx", nullIfEmpty(profile.gender)));
        paramsList.add(new BasicNameValuePair("tz", nullIfEmpty(String.valueOf(profile.timeZone))));
        // A birth date that UserProfile formats as "1900-01-01" is treated as unset and sent as
        // "NULL"; any other date is reformatted here with dateFormatter, apart from the
        // context-based format used in the comparison.
        if (!profile.formatBirthDate(context).equals("1900-01-01")) {
            final String birthDate = dateFormatter.format(profile.birthDate);
            paramsList.add(new BasicNameValuePair("bd", birthDate));
        } else {
            paramsList.add(new BasicNameValuePair("bd", "NULL"));
        }
        // When not subscribed this sends UserProfile.DEFAULT_OPT_IN, not "0", so the unsubscribed
        // value depends on that constant.
        paramsList.add(new BasicNameValuePair("sp", (profile.subscribed) ? "1" : String.valueOf(UserProfile.DEFAULT_OPT_IN)));
        new StringBuilder("MyProfileManager setProfile: ").append(paramsList.toString());
        Log2.debug();
        HttpPostRequest request = new HttpPostRequest();
        try {
            String res = request.executePost(paramsList, VippieApplication.getStartupHelper().resolveUrl("/pd.ashx"));
            result = Integer.parseInt(res);
            Log2.debug();
        } catch (Exception e) {
            Log2.info(e);
        }
        return result;
    }

    /**
     * Maps whatever StringUtils2.isEmpty accepts to the string "NULL", which the endpoints receive
     * in place of a missing value.
     */
    private static String nullIfEmpty(final String str) {
        if (StringUtils2.isEmpty(str)) {
            return "NULL";
        }
        return str;
    }

    /**
     * Writes the email into the preference store and saves the whole store to file at once;
     * getSavedEmail reads the same entry.
     */
    public static void setSavedEmail(final String email) {
        final SettingsStore settingsStore = VippieApplication.getSettings().getPreferenceStore();
        settingsStore.get("my_profile_email").value = email;
        settingsStore.saveToFile();
    }

    /**
     * Reads the entry's value field only; it does not contact the server.
     */
    public static String getSavedEmail() {
        final SettingsStore settingsStore = VippieApplication.getSettings().getPreferenceStore();
        return settingsStore.get("my_profile_email").value;
    }

    /**
     * Persists like setSavedEmail, but under the registration username key.
     */
    public static void setRegistrationUsername(final String username) {
        final SettingsStore settingsStore = VippieApplication.getSettings().getPreferenceStore();
        settingsStore.get("settings_key_registration_username").value = username;
        settingsStore.saveToFile();
    }

    /**
     * Posts "em" to the same "/pd.ashx" endpoint as setProfile but without any profile fields; the
     * reply parses to an int as there, with 0 on any failure.
     */
    public static int sendEmailVerification(final String email) {
        int result = 0;
        final List<NameValuePair> paramsList = new ArrayList<NameValuePair>(5);
        AccountSettings accountSettings = VippieApplication.getSettings();
        paramsList.add(new BasicNameValuePair("l", accountSettings.getUsername()));
        paramsList.add(new BasicNameValuePair("p", accountSettings.getPassword()));
        paramsList.add(new BasicNameValuePair("em", email));
        HttpPostRequest request = new HttpPostRequest();
        try {
            String res = request.executePost(paramsList, VippieApplication.getStartupHelper().resolveUrl("/pd.ashx"));
            result = Integer.parseInt(res);
            Log2.debug();
        } catch (Exception e) {
            Log2.info(e);
        }
        return result;
    }

    /**
     * Returns the raw, still URL-encoded body, or null when the post throws; fetchProfileByClient
     * does the decoding.
     */
    private static String requestProfileByClient(final String clientName) {
        String responseBody = null;
        final List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
        AccountSettings accountSettings = VippieApplication.getSettings();
        paramsList.add(new BasicNameValuePair("l", accountSettings.getUsername()));
        paramsList.add(new BasicNameValuePair("p", accountSettings.getPassword()));
        if (!StringUtils2.isEmpty(clientName)) {
            paramsList.add(new BasicNameValuePair("cl", clientName));
        }
        HttpPostRequest request = new HttpPostRequest();
        try {
            responseBody = request.executePost(paramsList, VippieApplication.getStartupHelper().resolveUrl("/profile.ashx"));
            Log2.debug();
        } catch (Exception e) {
            Log2.info(e);
        }
        return responseBody;
    }

    /**
     * Identical to requestProfileByClient with no client name.
     */
    private static String requestProfile() {
        String responseBody = null;
        final List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
        AccountSettings accountSettings = VippieApplication.getSettings();
        paramsList.add(new BasicNameValuePair("l", accountSettings.getUsername()));
        paramsList.add(new BasicNameValuePair("p", accountSettings.getPassword()));
        HttpPostRequest request = new HttpPostRequest();
        try {
            responseBody = request.executePost(paramsList, VippieApplication.getStartupHelper().resolveUrl("/profile.ashx"));
            Log2.debug();
        } catch (Exception e) {
            Log2.info(e);
        }
        return responseBody;
    }

    /**
     * Sends displayName as "un" and returns the reply undecoded, or null when the post throws;
     * callers must interpret the body themselves.
     */
    public static String requestUsernameAvailability(final String displayName) {
        String responseBody = null;
        final List<NameValuePair> paramsList = new ArrayList<NameValuePair>(3);
        AccountSettings accountSettings = VippieApplication.getSettings();
        paramsList.add(new BasicNameValuePair("l", accountSettings.getUsername()));
        paramsList.add(new BasicNameValuePair("p", accountSettings.getPassword()));
        paramsList.add(new BasicNameValuePair("un", displayName));
        HttpPostRequest request = new HttpPostRequest();
        try {
            responseBody = request.executePost(paramsList, VippieApplication.getStartupHelper().resolveUrl("/un.ashx"));
        } catch (Exception e) {
            Log2.warning("MyProfileManager request error", e);
        }
        Log2.debug();
        return responseBody;
    }

    /**
     * Inserts both values verbatim, e.g. ("7", "Hi") yields "<alc>7</alc><text>Hi</text>".
     */
    public static String formatAlertXml(String alc, String text) {
        return String.format("<alc>%s</alc><text>%s</text>", alc, text);
    }

    /**
     * Reads the avatar file named after the account's login plus "av.jpg". Returns null when the
     * file is absent or cannot be decoded.
     */
    public static Bitmap loadAvatarBitmap()
    {
        Bitmap bm = null;
        String username = VippieApplication.getSettings().getUsername();
        bm = BitmapFactory.decodeFile(StorageUtils.getStoragePath("avatars/")+username+"av"+".jpg");
        return bm;
    }
}
