/*
 * Builds the User-Agent header from the reseller dialer name, the literal ";and;" and the app
 * version, so a name N and version V give "N;and;V".
 */
package unique.packagename.net;

import unique.packagename.VippieApplication;

public final class UserAgent {

    /**
     * Builds the user agent string.
     */
    public static String getUserAgent() {
        return VippieApplication.getSettings().getResellerDialerName() + ";and;" + VippieApplication.getAppVersion();
    }

}
