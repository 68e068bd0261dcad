/*
 * Holds one country label that CountryAdapter returns from getItem.
 */
package unique.packagename.dialer;

public final class CountryItem {
    public String label;
}
