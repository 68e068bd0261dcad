/*
 * Background thread that loads a conversation's messages and posts them to the fragment's
 * uiHandler as message code 0. The source is chosen by fragment.showStarred and, when that is set,
 * by isLoadAllStarred for the address. The loaded Vector is copied into an ArrayList, view holders
 * for messages whose attachmentType is 0 are queued in fragment.pendingItems, and the list goes to
 * access$1900 before it is sent.
 */
package unique.packagename.messages;

import com.jalvatra.messages.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

final class BaseMessagesFragment$11 extends Thread
{
    final BaseMessagesFragment fragment;
    final String val$address;
    final int val$messagesType;

    BaseMessagesFragment$11(BaseMessagesFragment basemessagesfragment, String s, int i)
    {
        fragment = basemessagesfragment;
        val$address = s;
        val$messagesType = i;
    }

    @Override
    public final void run()
    {
        Vector vector;
        if (fragment.showStarred)
            if (BaseMessagesFragment.isLoadAllStarred(val$address))
                vector = BaseMessagesFragment.access$3300(fragment);
            else
                vector = fragment.parseMessagesJson(val$address, val$messagesType);
        else
            vector = fragment.loadMessages(val$messagesType, val$address);
        // Every loader branch must return a non-null Vector, since its size presizes the list
        // here.
        ArrayList arraylist = new ArrayList(vector.size());
        collectMessages(vector, arraylist);
        BaseMessagesFragment.access$1900(fragment, arraylist);
        
        android.os.Message message = fragment.uiHandler.obtainMessage(0, arraylist);
        fragment.uiHandler.sendMessage(message);
    }

    private void collectMessages(Vector vector, ArrayList arraylist)
    {
        // pendingItems is replaced rather than appended to, so each load starts with an empty
        // pending list.
        fragment.pendingItems = new ArrayList();
        for (Iterator iterator = vector.iterator(); iterator.hasNext();){
            Message message = (Message)iterator.next();
            arraylist.add(message);
            if (message.attachmentType == 0)
            {
                fragment.pendingItems.add(fragment.messagesAdapter.getMessageViewHolder(message));
            }
        }
        
    }
}
