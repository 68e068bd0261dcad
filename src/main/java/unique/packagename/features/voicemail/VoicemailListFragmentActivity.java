/*
 * Hosts a VoicemailFragment as its single fragment; MainVoicemailActivity opens it with a "type"
 * extra.
 */
package unique.packagename.features.voicemail;

import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;

/**
 * Activity hosting the voicemail list fragment.
 */
public class VoicemailListFragmentActivity extends SingleFragmentActivity {

	@Override
	public final Fragment createFragment() {
		 return new VoicemailFragment();
	}
}
