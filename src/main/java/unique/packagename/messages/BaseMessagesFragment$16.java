/*
 * Runnable that, once the adapter holds at least one row, finds the position of the message for
 * val$address and passes it with val$scrollOffset to access$1700. With an empty adapter,
 * access$1700 is not called at all.
 */
package unique.packagename.messages;

import com.jalvatra.log.Log2;

import unique.packagename.messages.widget.MessagesListAdapter;

final class BaseMessagesFragment$16
    implements Runnable
{
    final BaseMessagesFragment fragment;
    final String val$address;
    final int val$scrollOffset;

    BaseMessagesFragment$16(BaseMessagesFragment basemessagesfragment, String s, int i)
    {
        fragment = basemessagesfragment;
        val$address = s;
        val$scrollOffset = i;
    }

    public final void run()
    {
        MessagesListAdapter messageslistadapter = fragment.messagesAdapter;
        if (messageslistadapter.getCount() > 0)
        {
            Log2.debug();
            int i = messageslistadapter.findMessagePosition(val$address);
            BaseMessagesFragment.access$1700(fragment, i, val$scrollOffset);
        }
    }
}
