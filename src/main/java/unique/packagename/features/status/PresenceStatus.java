/*
 * Builds presence info from a JSON object holding a status word under "s" and a last-change time
 * under "ls". Known words map to status codes, and any other word gets the same code as "offline".
 */
package unique.packagename.features.status;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.DateUtils2;

public final class PresenceStatus extends PresenceInfo {
	// s (string - online|offline|busy|away)
	// ls (string)

	public PresenceStatus(JSONObject json) throws ParseException, JSONException {
		// A missing key makes getString throw JSONException. Example mapping: "online" 2, "away"
		// 4, "busy" 5, and "offline" or any other word 3.
		String s = json.getString("s");

		if (!"offline".equals(s)) {
			if ("online".equals(s)) {
				presenceStatus = 2;
			} else if ("busy".equals(s)) {
				presenceStatus = 5;
			} else if ("away".equals(s)) {
				presenceStatus = 4;
			} else {
				presenceStatus = 3;
			}
		} else {
			presenceStatus = 3;
		}

		// "ls" is required, but an empty value leaves presenceLastChange unset.
		String ls = json.getString("ls");

		if (!TextUtils.isEmpty(ls)) {
			presenceLastChange = parseDate(ls).getTime();
		}
	}

	/**
	 * Replaces the first "T" with a space before DateUtils2 parses the value, and returns null for
	 * null or empty input; the constructor calls it only with non-empty text.
	 */
	public static Date parseDate(String date) throws ParseException {
		if (date != null && date.length() > 0)
			return DateUtils2.parseDate(date.replaceFirst("T", " "));
		else
			return null;
	}
}
