/*
 * Gives a preference key and its default value as strings.
 */
package unique.packagename.settings;

public interface PreferenceItem {
	
	public String getKey();
	public String getDefaultValue();

}
