/*
 * Derives device identifiers for registration. getDeviceId2 returns the telephony device id, or,
 * when that is null, tries the build serial, then the build id, then the Android id, and finally a
 * random hex value stored in shared preferences. generateDeviceUuid prefers the Android id and
 * falls back to getDeviceId2. It then appends the reseller dialer name, hashes the result and
 * inserts dashes.
 */
package unique.packagename.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalvatra.log.Log2;

import java.math.BigInteger;
import java.security.SecureRandom;

import unique.packagename.VippieApplication;
import unique.packagename.util.StringUtils2;

public final class DeviceId {
	
	public static String generateDeviceUuid() {
		Context context = VippieApplication.getContext();
		String uuid = getAndroidId(context);

		if (isInvalidId(uuid)) {
			uuid = getDeviceId2(context);
		}
		

		String salt = VippieApplication.getSettings().getResellerDialerName();
		String rawId = uuid + salt;
		String hashedId = StringUtils2.hashString(rawId);
		StringBuilder id = new StringBuilder(hashedId);
		// Offsets count the dashes already added, so 8, 13, 18 and 23 split the hash into groups
		// of 8, 4, 4, 4 and the rest; the hash needs at least 20 characters or insert throws.
		id.insert(8, "-");
		id.insert(13, "-");
		id.insert(18, "-");
		id.insert(23, "-");

		String formattedId = id.toString();
		return formattedId;
	}
	
	private static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceId2(Context context) {
		String serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// Only a null telephony id starts the fallback chain; a non-null id is returned without
		// the isInvalidId check.
		if (serial == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				serial = Build.SERIAL;
			}
			// Each fallback runs only if the previous value fails isInvalidId; before Gingerbread
			// serial stays null here and goes straight to Build.ID.
			if (isInvalidId(serial)) {
				serial = Build.ID;
				if (isInvalidId(serial)) {
					serial = getAndroidId(context);
					if (isInvalidId(serial)) {
						// fall back to a random id kept in preferences
						SharedPreferences staticStore = context.getSharedPreferences("pref.udid.random", 0);
						// Reading the stored value first means the random id is generated once and
						// reused on later calls.
						serial = staticStore.getString("random_udid", "");
						if (StringUtils2.isEmpty(serial)) {

							SharedPreferences.Editor editStore = staticStore.edit();
							SecureRandom random = new SecureRandom();
							serial = new BigInteger(64, random).toString(16);
							editStore.putString("random_udid", serial);
							editStore.commit();
							Log2.error();
						}
					}
				}
			}
		}
		return serial;
	}
	
	/**
	 * Rejects null, the placeholder value 9774d56d682e549c and ids shorter than 15 characters.
	 */
	private static boolean isInvalidId(String id) {
		return id == null || id.equals("9774d56d682e549c") || (id.length() < 15);
	}
}
