package unique.packagename.contacts;

import com.jalvatra.account.Account2;

public final class NullSafeStringHolder extends Account2 {
	/**
	 * Despite its name, this assigns name only when val is non-null, so null never overwrites a
	 * previous value.
	 */
	public final void isEmpty(String val) {
		if (val != null) {
			name = val;
		}
	}
}
