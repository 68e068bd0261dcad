/*
 * Reads profile values from the preference store named "myProfile" and hands out editors over the
 * same preferences for writing them. Numeric values are read with the ProfileField default string
 * converted to the type that is needed.
 */
package unique.packagename.features.profile;

import unique.packagename.VippieApplication;
import unique.packagename.settings.PreferenceItem;
import unique.packagename.settings.PreferenceStore;

final class ProfilePreferences implements ProfileSource {
	private PreferenceStore preferences = new PreferenceStore(
			VippieApplication.getContext(), "myProfile");
	private static final ProfileMarker noOpMarker = new NoOpMarker();

	@Override
	public final ProfileEditor getEditor() {
		// Each call wraps a fresh SharedPreferences editor, so changes made through separate
		// editors are committed separately.
		return new SharedProfileEditor(this.preferences.prefs.edit());
	}

	public ProfilePreferences() {
	}

	@Override
	public final String getLogin() {
		return this.preferences.getString(ProfileField.LOGIN);
	}

	@Override
	public final long getAvatarTimestamp() {
		PreferenceStore store = this.preferences;
		PreferenceItem item = ProfileField.AVATAR_TIMESTAMP;
		// The timestamp is kept as a string of epoch milliseconds, as SharedProfileEditor writes
		// it, so it is parsed here; a non-numeric value throws NumberFormatException.
		return Long.parseLong(store.prefs.getString(
				item.getKey(),
				item.getDefaultValue()));
	}

	@Override
	public final String getPresenceText() {
		return this.preferences.getString(ProfileField.PRESENCE_TEXT);
	}

	@Override
	public final int getPresenceStatus() {
		PreferenceStore store = this.preferences;
		PreferenceItem item = ProfileField.PRESENCE_STATUS;
		// The status is read as an int, and its default string "2" is parsed to 2.
		return store.prefs.getInt(
				item.getKey(),
				Integer.parseInt(item.getDefaultValue()));
	}

	static final class NoOpMarker implements ProfileMarker {
	}
}
