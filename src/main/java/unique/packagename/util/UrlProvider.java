/*
 * Turns a method name into a full URL and can reload its base.
 */
package unique.packagename.util;

public interface UrlProvider {

	public String resolveUrl(String unqualifiedMethod);

	public void refresh();

}
