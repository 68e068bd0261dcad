/*
 * Counts and picks an account's URIs by type flags. Only bit 1 of the required flags is checked;
 * when it is set, a URI type matches if it appears in typeFlags.
 */
package unique.packagename.contacts;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.sip.SipUri;

public final class ContactNumberUtil {

	String[] names;
	public SipUri[] numbers;

	private static final int[] typeFlags;

	static {
		typeFlags = new int[] {1, 2, 3, 4, -1, 6};
	}

	public static int countMatching(final Account2 a, final int requiredFlags) {
		int count = 0;
		for (final AccountUri au : a.uris) {
			if (matchesType(requiredFlags, au.type)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Example: required 3 with type 6 gives true, because bit 1 is set and 6 is in the table.
	 * Required 2 gives false for any type.
	 */
	static boolean matchesType(final int required, final int type) {
		if ((required & 1) != 0) {
			boolean isPrimary = false;
			for (final int f : typeFlags) {
				if (f == type) {
					isPrimary = true;
					break;
				}
			}
			return isPrimary;
		}
		return false;
	}

	/**
	 * Returns the primary URI whenever there is one, whatever the flags. Otherwise it returns the
	 * first URI that matches and whose type is not 1, or null if none qualifies.
	 */
	public static SipUri findNumber(final Account2 a, final int requiredFlags) {
		final AccountUri primary = a.getPrimary();
		if (primary == null) {
			for (final AccountUri au : a.uris) {
				if (matchesType(requiredFlags, au.type) && au.type != 1) {
					return au.uri;
				}
			}
		} else {
			return primary.uri;
		}
		return null;
	}
}
