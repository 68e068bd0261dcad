package unique.packagename.features.recharge;

/**
 * The rate structure model class.
 *
 */
public final class RateItem {
    /**
     * The string which represents the rate.
     */
    public String rate;
}
