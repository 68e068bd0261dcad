/*
 * Reloads voicemails into the list when the voicemail store reports a change, but only while the
 * fragment is showing the voicemail view.
 */
package unique.packagename.callslog;

import unique.packagename.features.voicemail.VoicemailListener;

final class VoicemailChangeListener implements VoicemailListener {
	final CallLogFragment fragment;

	VoicemailChangeListener(CallLogFragment callLogFragment) {

		fragment = callLogFragment;
	}

	@Override
	public void onChanged()
	{
		if (fragment.viewType == CallLogFragment.VOICEMAIL_VIEW)
			fragment.loadVoicemails();
	}
}
