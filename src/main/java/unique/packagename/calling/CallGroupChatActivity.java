/*
 * A call screen for group-chat conferences: it keeps the base call activity's behaviour but shows
 * only the compact call bar, and it is started through createIntent with the conference uri.
 */
package unique.packagename.calling;

import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;

/**
 * The call screen of a group-chat conference: it dials the group's conference number
 * ("88881" + group id) and shows the calls in the compact call bar.
 */
public class CallGroupChatActivity extends CallActivity {

    /**
     * REORDER_TO_FRONT brings an already running instance forward rather than starting a second
     * one, so reopening a group call returns to the same screen. The call starts audio-only, with
     * call type 1.
     */
    static Intent createIntent(Context context, long groupId) {
        Intent intent = new Intent(context, CallGroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("EXTRA_CALL_URI", resolveHost(new SipUri("88881" + groupId)));
        intent.putExtra("EXTRA_CALL_VIDEO", false);
        intent.putExtra("EXTRA_CALL_TYPE", 1);
        return intent;
    }

    @Override
    protected void createFragments() {
        mainFragment = new CallBarFragment();
    }

    /** Moves the call with the given id into the group's conference. */
    final void mergeCalls(int callId, SipUri callUri, SipUri groupUri) {
        resumeOrDial(callId, resolveHost(groupUri));
    }
}
