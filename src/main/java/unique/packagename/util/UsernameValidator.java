/*
 * Checks a username against ordered rules and returns the string resource for the first rule it
 * breaks.
 */
package unique.packagename.util;

import com.northeastvoip.ocy.R;

public final class UsernameValidator {
	public static boolean isUsernameLongEnough(String nickname) {
		return nickname.length() >= 6;
	}

	/**
	 * A leading digit is reported before the character check, so "1abc" gets the number message.
	 * Dots and underscores may appear only singly between alphanumerics, so "a..b" and "a_" fail.
	 * "abc" passes both patterns but is too short.
	 */
	public static int getUsernameErrorResId(String nickname) {
		if (nickname.matches("^[0-9]{1,}\\w*"))
			return R.string.set_username_msg_username_can_t_start_with_number;
		if (!nickname.matches("^[a-zA-Z]([\\._]?[a-zA-Z0-9])*"))
			return R.string.set_username_msg_only_letters_and_numbers;
		if (!isUsernameLongEnough(nickname))
			return R.string.set_username_msg_username_is_to_short;
		return R.string.set_username_msg_username_correct;
	}
}
