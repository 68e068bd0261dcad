/*
 * Only the default mode's code is defined here.
 */
package unique.packagename.settings;

/**
 * Settings modes, one-based.
 */
public final class SettingsMode {
	public static final int DEFAULT = 3;
}
