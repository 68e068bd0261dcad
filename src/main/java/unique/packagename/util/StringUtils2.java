/*
 * Null-tolerant emptiness checks, an MD5 hex digest of a string and escaping of the characters a
 * URL may not hold.
 */
package unique.packagename.util;

import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils2 {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(CharSequence s) {
		// Whitespace-only text counts as blank: "  " is blank but not empty.
		return s == null || s.toString().trim().length() == 0;
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String hashString(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 so -1 prints as "ff", and %02x pads
				// 0x0a to "0a", keeping every byte at two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Every Java platform must provide MD5 and UTF-8, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Escapes the characters a URL may not hold (spaces, non-ASCII); its own delimiters and
	 * existing escapes stay.
	 */
	public static String encodeUrl(String url) {
		// Characters in the second argument stay as they are, so "a b?x=1" becomes "a%20b?x=1";
		// since % is kept, an existing %20 is not escaped again.
		return Uri.encode(url, ":/?&=#%@+;,$!*'()~[]");
	}
}
