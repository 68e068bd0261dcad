/*
 * Holds the outcome of a SOAP call: a status code meant to be compared with STATUS_SUCCESS or
 * STATUS_ERROR, the response object on success, and the caught exception on failure, which nothing
 * here reads back.
 */
package unique.packagename.net;

import org.ksoap2.serialization.SoapObject;

public final class CallResult {

    public final int statusCode;
    public static int STATUS_SUCCESS = 1;
    public static int STATUS_ERROR = 2;
    public final SoapObject response;
    @SuppressWarnings("unused")
    private final Exception exception;

    public CallResult(final int statusCode, final SoapObject response, final Exception exception) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = exception;
    }

}
