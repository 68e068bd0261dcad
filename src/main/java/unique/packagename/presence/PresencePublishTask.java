/*
 * Runnable for the executor that publishes one captured status and body through
 * PresenceManager.sendPresence.
 */
package unique.packagename.presence;

final class PresencePublishTask implements Runnable {
	private String text;
	private int status;

	public PresencePublishTask(int status, String text) {
		this.status = status;
		this.text = text;
	}

	@Override
	public final void run() {
		PresenceManager.sendPresence(status, text);
	}
}
