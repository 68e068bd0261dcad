/*
 * Integer type codes starting at 1; any other value matches none of them.
 */
package unique.packagename.settings;

/**
 * Value types of a setting, the codes Setting.type holds.
 */
public final class SettingType {
	public static final int STRING = 1;
	public static final int BOOLEAN = 2;
	public static final int NUMBER = 3;
}
