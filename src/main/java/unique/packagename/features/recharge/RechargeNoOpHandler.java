package unique.packagename.features.recharge;

import android.content.Context;

import unique.packagename.net.ActionResult;
import unique.packagename.net.HttpRequestTask;

/**
 * Request task for the account activity whose result is ignored.
 *
 */
final class RechargeNoOpHandler extends HttpRequestTask {
    /**
     * The account fragment activity reference.
     */
    final AccountFragmentActivity activity;

    /**
     * Builds an instance of this class.
     *
     * @param activity  the account fragment activity reference.
     * @param context   the context reference.
     */
    public RechargeNoOpHandler(final AccountFragmentActivity activity, final Context context) {
        // The activity is kept only as a reference; the result is discarded in onResult.
        super(context);
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult(final ActionResult result) {
        /* NO OPERATIONS */
    }
}
