/*
 * Builds web API URLs by appending a method path to a base URL that DeviceUtils supplies at
 * construction and again on refresh(). A changed webapi.base property takes effect only after
 * refresh().
 */
package unique.packagename.util;

import com.jalvatra.log.Log2;

public final class WebApiUrlProvider implements UrlProvider {
	private String baseUrl = DeviceUtils.getWebApiBaseUrl();

	@Override
    public final String resolveUrl( final String unqualifiedMethod) {
        new StringBuilder("WebApiServersProvider: will conent through: ").append(baseUrl);
        Log2.debug();

        if (unqualifiedMethod.startsWith("http") || unqualifiedMethod.startsWith("www")) {
            throw new IllegalArgumentException("method can't contain full wa address");
        }
        // Concatenated as is, so the caller supplies any separating slash.
        return baseUrl + unqualifiedMethod;
    }

	@Override
	public final void refresh() {

		baseUrl = DeviceUtils.getWebApiBaseUrl();

    }
}
