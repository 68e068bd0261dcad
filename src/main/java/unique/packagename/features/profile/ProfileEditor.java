/*
 * Chainable editor for the avatar timestamp and presence text; changes are applied by commit, or
 * by commitAndBroadcast with a context.
 */
package unique.packagename.features.profile;

import android.content.Context;

public abstract interface ProfileEditor {
	ProfileEditor setAvatarTimestamp(String timestamp);

	ProfileEditor setPresenceText(String text);

	void commit();

	void commitAndBroadcast(Context context);
}
