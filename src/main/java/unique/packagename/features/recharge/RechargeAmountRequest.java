package unique.packagename.features.recharge;

import android.content.Context;

import java.util.Arrays;

import unique.packagename.net.AutoChargeService;
import unique.packagename.net.CallResult;
import unique.packagename.net.SoapRequestTask;
import unique.packagename.net.SoapService;

import com.jalvatra.log.Log2;

/**
 * The request which reads the list of recharge amounts
 * and shows it in the activity's recharge list.
 * 
 */
final class RechargeAmountRequest extends SoapRequestTask {
	/**
	 * The account fragment activity reference.
	 */
    final AccountFragmentActivity activity;

	/**
	 * The response parser.
	 */
    private SoapService responseParser = new AutoChargeService();

	/**
	 * Builds an instance of this class.
	 * 
	 * @param activity	the account fragment activity reference.
	 * @param context	the context reference.
	 */
	public RechargeAmountRequest(final AccountFragmentActivity activity, final Context context) {
		super(context);
		this.activity = activity;
	}


	@Override
	public final void onServiceResult(final CallResult result) {
		
		// Any status other than success only logs; the list keeps whatever adapter it had before.
		if (result.statusCode == CallResult.STATUS_SUCCESS) {
			// The parser is expected to return a RechargeAmount array; another type throws
			// ClassCastException here.
			final RechargeAmount[] rechargeAmountList = (RechargeAmount[]) responseParser.parseResponse(result.response);
			String.format("GetRechargeAmountListSoapRequest: Response status: OK : %s",
                    Arrays.toString(rechargeAmountList));
			Log2.debug();
            
            // The activity is passed both as owner and as context, so rows inflate with the
            // activity's theme.
            this.activity.rechargeList.setAdapter(new RechargeAmountAdapter(this.activity, this.activity, rechargeAmountList));
		} else {
			String.format("GetRechargeAmountListSoapRequest: Response status: FAILED");
			Log2.debug();
		}
	}

	@Override
	public final SoapService getService() {
		return this.responseParser;
	}
}
