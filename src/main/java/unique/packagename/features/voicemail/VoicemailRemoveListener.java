/*
 * Callback the list adapter calls with a message id to remove.
 */
package unique.packagename.features.voicemail;

public interface VoicemailRemoveListener{
	void onVoicemailRemove(String id);
}
