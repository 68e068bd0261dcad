/*
 * Receives the MWI broadcast, hands its message body to the manager's parser and shows a voicemail
 * notification carrying the new-message count.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unique.packagename.util.Notifications;

final class MwiReceiver extends BroadcastReceiver {

    final MessageWaitingManager manager;

    MwiReceiver(final MessageWaitingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String txt = intent.getStringExtra("EXTRA_MESSAGE_BODY");
        final int vm = manager.parseMwi(txt);
        // A zero result means MWI is inactive, so no notification is raised.
        if (vm > 0) {
            Notifications.showVoicemailNotification(context, vm);
        }
    }
}
