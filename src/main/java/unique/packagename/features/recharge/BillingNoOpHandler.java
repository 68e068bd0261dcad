package unique.packagename.features.recharge;

import android.content.Context;

import unique.packagename.net.ActionResult;
import unique.packagename.net.HttpRequestTask;

/**
 * Request task for the billing helper whose result is ignored.
 *
 */
final class BillingNoOpHandler extends HttpRequestTask {
    /**
     * The billing helper reference.
     */
    final BillingHelper helper;

    /**
     * Builds an instance of this class.
     *
     * @param helper    the billing helper reference.
     * @param context   the context reference.
     */
    public BillingNoOpHandler(final BillingHelper helper, final Context context) {
        // The helper is kept only as a reference; results are ignored.
        super(context);
        this.helper = helper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult(final ActionResult result) {
        /* NO OPERATIONS */
    }
}
