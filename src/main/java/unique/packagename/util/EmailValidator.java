/*
 * Null-safe e-mail check: the whole string must match Android's EMAIL_ADDRESS pattern.
 */
package unique.packagename.util;

import android.util.Patterns;

public final class EmailValidator {

	public static boolean isValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
