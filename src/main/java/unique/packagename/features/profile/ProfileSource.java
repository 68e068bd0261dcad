/*
 * Read access to stored profile values, plus an editor for changing them.
 */
package unique.packagename.features.profile;

public interface ProfileSource {
	ProfileEditor getEditor();

	String getLogin();

	long getAvatarTimestamp();

	int getPresenceStatus();

	String getPresenceText();
}
