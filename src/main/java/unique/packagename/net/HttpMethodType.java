/*
 * Integer codes choosing the HTTP method; only GET (0) and POST (1) exist.
 */
package unique.packagename.net;

/**
 * HTTP methods an HttpAction2 is sent with.
 */
public final class HttpMethodType {
	public static final int GET = 0;
	public static final int POST = 1;
}
