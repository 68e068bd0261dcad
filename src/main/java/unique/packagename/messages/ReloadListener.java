/*
 * Forwards the SIP layer's presence-change callback to the fragment's updateRecordingTimer.
 */
package unique.packagename.messages;

import com.jalvatra.sip.SipListener2;

final class ReloadListener implements SipListener2
{
    final MessagesFragment fragment;

    ReloadListener(MessagesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPresenceChanged()
    {
        fragment.updateRecordingTimer();
    }
}
