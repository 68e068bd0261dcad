/*
 * Broadcast receiver that holds a messages fragment and a SIP URI. It hands each received intent,
 * along with the fragment, to MessagesFragment.handleReceivedIntent.
 */
package unique.packagename.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;

final class SipUriReceiver extends BroadcastReceiver
{
    final MessagesFragment fragment;
    SipUri sipUri;

    public SipUriReceiver(MessagesFragment fragment, SipUri sipUri)
    {
        this.fragment = fragment;
        this.sipUri = sipUri;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        MessagesFragment.handleReceivedIntent(fragment, intent);
    }
}
