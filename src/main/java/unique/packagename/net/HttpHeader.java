/*
 * Name and value that execute adds to a request as an extra header.
 */
package unique.packagename.net;

public final class HttpHeader {
    public String name;
    public String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
