/*
 * Listens to the avatar manager, and only close has any effect. It posts an avatar reload to the
 * activity's uiHandler so the reload runs on the UI thread, whichever thread calls close.
 */
package unique.packagename.features.profile;

import unique.packagename.features.avatar.Sink;

final class AvatarSinkListener implements Sink {
	final MyProfileActivity activity;

	AvatarSinkListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void close() {
		activity.uiHandler.post(new AvatarRefreshTask(this));
	}

	@Override
	public final void flush() {

	}

	@Override
	public final void write(String message) {

	}
}
