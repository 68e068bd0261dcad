/*
 * Sends an authenticated DELETE; because HttpDelete carries no entity, execute ignores any
 * name-value pairs passed in.
 */
package unique.packagename.net;

import android.support.annotation.NonNull;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

public final class HttpDeleteRequest extends AuthenticatedHttpRequest {
    @Override
    @NonNull
    protected final HttpRequestBase createRequest(String url) {
        return new HttpDelete(url);
    }
}
