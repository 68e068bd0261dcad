/*
 * Broadcast receiver that finishes the activity stored in its owning ActivityReceiverRegistrar on
 * every broadcast it gets, ignoring the intent contents.
 */
package unique.packagename;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {

    final ActivityReceiverRegistrar owner;

    FinishReceiver(ActivityReceiverRegistrar owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        owner.activity.finish();
    }
}
