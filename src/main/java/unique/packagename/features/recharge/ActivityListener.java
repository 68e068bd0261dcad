package unique.packagename.features.recharge;

import unique.packagename.presence.state.Presence;

/**
 * The activity listener.
 *
 */
final class ActivityListener implements Presence {
    /**
     * The activity reference.
     */
    final AccountFragmentActivity activity;

    /**
     * Builds a listener for the account activity.
     *
     * @param activity  the account fragment activity.
     */
    private ActivityListener(final AccountFragmentActivity activity) {
        // The private constructor is reached only through the package constructor below.
        this.activity = activity;
    }

    /**
     * Package constructor used by the account activity.
     *
     * @param activity  the account fragment activity.
     * @param unused    not used.
     */
    ActivityListener(final AccountFragmentActivity activity, final byte unused) {
        // The byte argument only tells the two constructors apart and has no effect.
        this(activity);
    }
}
