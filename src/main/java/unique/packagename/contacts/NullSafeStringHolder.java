package unique.packagename.contacts;

import com.jalvatra.account.Account2;

public final class NullSafeStringHolder extends Account2 {
	/**
	 * Assigns name only when val is non-null, so null never overwrites a
	 * previous value.
	 */
	public final void setName(String val) {
		if (val != null) {
			name = val;
		}
	}
}
