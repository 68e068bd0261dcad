/*
 * Sends an authenticated PUT; name-value pairs become a UTF-8 form body, as with POST.
 */
package unique.packagename.net;

import android.support.annotation.NonNull;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

public final class HttpPutRequest extends AuthenticatedHttpRequest {
    @Override
    @NonNull
    protected final HttpRequestBase createRequest(String url) {
        return new HttpPut(url);
    }
}
