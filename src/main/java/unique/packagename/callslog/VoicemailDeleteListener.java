/*
 * Given to the voicemail adapter so that a row's delete action goes through the fragment's static
 * deleteVoicemail, which logs failures instead of throwing.
 */
package unique.packagename.callslog;

import unique.packagename.features.voicemail.VoicemailRemoveListener;

final class VoicemailDeleteListener implements VoicemailRemoveListener {
	final CallLogFragment fragment;

	VoicemailDeleteListener(CallLogFragment callLogFragment) {

		fragment = callLogFragment;
	}

	@Override
	public void onVoicemailRemove(String id)
	{
		CallLogFragment.deleteVoicemail(id);
	}
}
