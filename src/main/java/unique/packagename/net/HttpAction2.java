/*
 * Describes one HTTP request for HttpRequestTask: its url, method, optional body and extra
 * headers, and how to turn a 200 response body into an ActionResult.
 */
package unique.packagename.net;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface HttpAction2 {

    String getUrl();

    int getHttpMethod();

    HttpEntity getRequestBody();

    void setRequestBody(final String[] postValue);

    ActionResult getActionResponse(String httpResponseData);

    Map<String, String> getHeaders(Context context);
}
