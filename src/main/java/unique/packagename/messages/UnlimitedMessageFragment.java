package unique.packagename.messages;

/**
 * Fragment that does not limit the number of messages and applies no filter mode
 */

public final class UnlimitedMessageFragment extends LimitedMessageFragment {
	/**
	 * A limit of 0 disables truncation in limitMessages, which only cuts when the limit is
	 * positive.
	 */
	@Override
	protected final int getLimit() {
		return 0;
	}

	@Override
	protected final void applyFilterMode() {
	}
}
