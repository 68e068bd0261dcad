/*
 * Runs one or more HttpAction2 requests in order and gathers their outcomes under one parent
 * result. For each action performActions builds the request, adds device and user-agent headers
 * plus the app's username and password scoped to that host, and executes it on one shared client.
 * Only a 200 status lets the action parse the body into its result. A caught connection failure in
 * one action is recorded as that action's FAIL child, and the remaining actions still run. The
 * task runs either asynchronously through doInBackground and onPostExecute, or on the caller's
 * thread through executeSync; subclasses override onResult to receive the outcome.
 */
package unique.packagename.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import unique.packagename.VippieApplication;
import unique.packagename.registration.DeviceId;
import unique.packagename.util.GlobalDialog;
import unique.packagename.util.ProgressDialogProvider;
import unique.packagename.util.StringUtils2;

public class HttpRequestTask extends AsyncTask<HttpAction2, Void, ActionResult> {

    private final Context context;
    /**
     * While false, onPreExecute shows no dialog and onPostExecute dismisses none.
     */
    private boolean showProgress = false;
    private ProgressDialogProvider progressDialog = null;

    public HttpRequestTask(Context context) {
        this.context = context;
    }

    /**
     * Constructor with no progress indicators
     */
    public HttpRequestTask(final Context context, byte dummy) {
        this.context = context;
        this.showProgress = false;
    }

    @Override
    public ActionResult doInBackground(final HttpAction2... actions) {
        return performActions(actions);
    }

    @Override
    protected void onPostExecute(final ActionResult result) {
        if (this.showProgress) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
        // Runs after doInBackground, on the thread that executed the task, so overrides of
        // onResult may update views.
        this.onResult(result);
    }

    /**
     * Receives the combined result only when the task runs as an AsyncTask; executeSync never
     * calls it.
     */
    public void onResult(final ActionResult result) {
        // No behavior yet. To be overriden
    }

    @Override
    protected void onPreExecute() {
        if (this.showProgress) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialogProvider(R.string.http_connecting);
                GlobalDialog.showDialog(this.progressDialog);
            }
        }
    }

    /**
     * With no actions, returns one failed result carrying an IllegalArgumentException. Otherwise
     * the parent result comes from ActionResult's no-argument constructor, and each action's
     * outcome is a child in the order given. For example, three actions where the second gets a
     * 404 give children [parsed result, FAIL with 404, parsed result].
     */
    public ActionResult performActions(HttpAction2... actions) {
        ActionResult result;
        if (actions.length == 0) {
            result = new ActionResult(ResultStatus.FAIL, "Missing actions to do", new IllegalArgumentException("Missing actions to do"));
        } else {
            try {

                final DefaultHttpClient httpClient = HttpPostRequest.createClient();

                result = new ActionResult();
                for (final HttpAction2 s : actions) {
                    ActionResult current;
                    // This call is outside the inner try, so an IllegalStateException from
                    // createRequest reaches the outer catch and replaces the whole result,
                    // dropping children already gathered.
                    final HttpRequestBase request = createRequest(s);
                    try {
                        // Prepare headers and credentials
                        Map<String, String> headers = s.getHeaders(context);
                        // The three headers below are put into the action's own map, so that map
                        // must accept puts; a null map is replaced with a fresh one.
                        if (headers == null) {
                            headers = new java.util.HashMap<String, String>();
                        }
                        // Put after the action's headers are read, so these values override any
                        // the action supplied under the same names.
                        headers.put("X-VIPPIE-DEVICE-NAME", android.os.Build.MODEL);
                        headers.put("X-VIPPIE-DEVICE-ID", DeviceId.generateDeviceUuid());
                        headers.put("User-Agent", UserAgent.getUserAgent());
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            request.addHeader(header.getKey(), header.getValue());
                        }

                        final CredentialsProvider credProvider = httpClient.getCredentialsProvider();
                        final URI requestUri = request.getURI();
                        // A url with no explicit port gives -1, which AuthScope treats as any port
                        // on that host.
                        final AuthScope authScope = new AuthScope(requestUri.getHost(), requestUri.getPort()); // limited to the request's host/port
                        final String username = VippieApplication.getSettings().getUsername();
                        final String password = VippieApplication.getSettings().getPassword();

                        // One client serves all actions, so credentials set for one host stay in
                        // its provider while later actions run.
                        credProvider.setCredentials(authScope, new UsernamePasswordCredentials(username, password));

                        final String requestUrl = request.getURI().toString();
                        final HttpResponse response = httpClient.execute(request);
                        final int status = response.getStatusLine().getStatusCode();
                        final String responseBody = readResponse(response);
                        String.format("Action Url:%s|Status:%s|Response:%s", requestUrl, status, responseBody);

                        // Only 200 lets the action parse the body. Any other status, including
                        // other 2xx codes such as 204, gives a FAIL result carrying that code.
                        switch (status) {
                            case HttpStatus.SC_OK:
                                current = s.getActionResponse(responseBody);
                                break;

                            default:
                                current = new ActionResult(ResultStatus.FAIL, status);

                        }
                    } catch (final IllegalStateException ex) {
                        Log.w("HttpRequestAsyncTask",
                            "Http: Problem with Http connection:" + String.valueOf(request.getURI()), ex);
                        current = new ActionResult(ResultStatus.FAIL, "Problems with connection to server:"
                                + String.valueOf(request.getURI()), ex);
                        // Exception occured for this specific action
                    } catch (final ClientProtocolException ex) {
                        Log.w("HttpRequestAsyncTask",
                            "Http: Problem with Http connection:" + String.valueOf(request.getURI()), ex);
                        current = new ActionResult(ResultStatus.FAIL, "Problems with connection to server:"
                                + String.valueOf(request.getURI()), ex);
                        // Exception occured for this specific action
                    } catch (final IOException ex) {
                        Log.w("HttpRequestAsyncTask",
                             "Http: Problem with parsing IOStreams:" + String.valueOf(request.getURI()), ex);
                        current = new ActionResult(ResultStatus.FAIL, "Problems with connection to server:"
                                + String.valueOf(request.getURI()), ex);
                    }
                    // Created on the first action so the parent result holds a list before the
                    // first add.
                    if (result.children == null) {
                        result.children = new LinkedList<ActionResult>();
                    }
                    result.children.add(current);
                }
            } catch (final Exception ex) {
                Log.e("HttpRequestAsyncTask", "Http: Unknow error", ex);
                result = new ActionResult(ResultStatus.FAIL, "Unknown error", ex);
            }
        }
        return result;
    }

    /**
     * Calls onPreExecute but neither onPostExecute nor onResult, so the caller handles the
     * returned result itself. The requests block the calling thread until every action finishes.
     */
    public final ActionResult executeSync(final HttpAction2... actions) {
        // Runs the actions synchronously on the calling thread
        this.onPreExecute();
        return this.performActions(actions);
    }

    /**
     * Returns null for a method code other than GET or POST. Any exception while building, such as
     * a url that cannot be parsed after encoding, is logged and rethrown as IllegalStateException.
     */
    public HttpRequestBase createRequest(final HttpAction2 s) {
        try {
            HttpRequestBase request = null;
            switch (s.getHttpMethod()) {
                case HttpMethodType.GET: {
                    request = new HttpGet(StringUtils2.encodeUrl(s.getUrl()));
                }
                break;
                case HttpMethodType.POST: {
                    HttpPost post = new HttpPost(StringUtils2.encodeUrl(s.getUrl()));
                    request = post;
                    // The body is attached only when the action returns a non-null one;
                    // getRequestBody is called twice.
                    if (s.getRequestBody() != null) {
                        post.setEntity(s.getRequestBody());
                    }
                }
                break;
            }

            return request;
        } catch (final Exception ex) {
            Log2.info("HttpRequestAsyncTask Cannot parse url", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Lines are joined without their line breaks, so a body "a\nb" becomes "ab". Bytes are decoded
     * with the platform default charset.
     */
    private static String readResponse(final HttpResponse response) throws IOException {
        InputStream temp = response.getEntity().getContent();
        final StringBuffer sb = new StringBuffer();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(temp));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

}
