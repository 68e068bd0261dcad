package unique.packagename.net;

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
    public final org.a.a.h buildRequest() {
        final org.a.a.h call = new org.a.a.h("http://www.vendor.example/", "GetAutoChargeAmounts"); //$NON-NLS-1$ //$NON-NLS-2$
        call.b("idClient", -1); //$NON-NLS-1$
        call.b("clientType", 32); //$NON-NLS-1$
        return call;
    }

    @Override
    public final Object parseResponse(final org.a.a.h callResult) {
        final RechargeAmount[] amounts = new RechargeAmount[callResult.a()];
        for (int i = 0; i < callResult.a(); i++) {
            final org.a.a.h compositeData = (org.a.a.h) callResult.a(i);
            final Double amount = Double.parseDouble(compositeData.a("Amount")); //$NON-NLS-1$
            final String description = compositeData.a("Description"); //$NON-NLS-1$
            amounts[i] = new RechargeAmount(amount, description);
        }
        return amounts;
    }

}
