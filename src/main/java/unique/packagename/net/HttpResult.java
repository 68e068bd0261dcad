/*
 * Immutable record of one exchange: response body, Date, Expires and Last-modified header values,
 * and the status code.
 */
package unique.packagename.net;

public final class HttpResult {
    public final String body;
    public final String date;
    public final String expires;
    public final String lastModified;
    public final int statusCode;

    public HttpResult(String body, String date, String expires, String lastModified, int statusCode) {
        this.body = body;
        this.date = date;
        this.expires = expires;
        this.lastModified = lastModified;
        this.statusCode = statusCode;
    }

    /**
     * All strings empty and status 0, the same values execute returns when no response was read.
     */
    public static HttpResult empty() {
        return new HttpResult("", "", "", "", 0);
    }
}
