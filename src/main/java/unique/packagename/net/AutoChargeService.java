/*
 * Describes the SOAP call that fetches the auto-charge amounts: callers take the url, action and
 * request body from here and pass the reply to parseResponse. The endpoint goes through
 * DeviceUtils.serverUrl before use. parseResponse turns each child object of the reply into a
 * RechargeAmount.
 */
package unique.packagename.net;

import org.ksoap2.serialization.SoapObject;

import unique.packagename.features.recharge.RechargeAmount;

/**
 * Implementation to get autocharge amounts
 *
 */
public final class AutoChargeService extends SoapService {

    @Override
    public final String getUrl() {
        return unique.packagename.util.DeviceUtils.serverUrl("http://203.0.113.52/osand/wsOnlineShop.asmx"); //$NON-NLS-1$
    }

    @Override
    public final String getSoapAction() {
        return "http://www.vendor.example/GetAutoChargeAmounts"; //$NON-NLS-1$
    }

    @Override
    public final SoapObject buildRequest() {
        final SoapObject call = new SoapObject("http://www.vendor.example/", "GetAutoChargeAmounts"); //$NON-NLS-1$ //$NON-NLS-2$
        call.addProperty("idClient", -1); //$NON-NLS-1$
        call.addProperty("clientType", 32); //$NON-NLS-1$
        return call;
    }

    @Override
    public final Object parseResponse(final SoapObject callResult) {
        // One array slot per child property, in reply order, so an empty reply gives an empty
        // array. Each child must be a SoapObject holding Amount and Description, and Amount must
        // parse as a double, or a NumberFormatException escapes.
        final RechargeAmount[] amounts = new RechargeAmount[callResult.getPropertyCount()];
        for (int i = 0; i < callResult.getPropertyCount(); i++) {
            final SoapObject compositeData = (SoapObject) callResult.getProperty(i);
            final Double amount = Double.parseDouble(compositeData.getPropertyAsString("Amount")); //$NON-NLS-1$
            final String description = compositeData.getPropertyAsString("Description"); //$NON-NLS-1$
            amounts[i] = new RechargeAmount(amount, description);
        }
        return amounts;
    }

}
