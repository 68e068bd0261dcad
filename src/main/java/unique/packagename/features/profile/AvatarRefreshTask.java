/*
 * Reloads the profile avatar on the UI thread after AvatarSinkListener receives a close from the
 * avatar manager.
 */
package unique.packagename.features.profile;

final class AvatarRefreshTask implements Runnable {
	final AvatarSinkListener listener;

	AvatarRefreshTask(AvatarSinkListener avatarsinklistener) {
		listener = avatarsinklistener;
	}

	@Override
	public final void run() {
		listener.activity.loadAvatar();
	}
}
