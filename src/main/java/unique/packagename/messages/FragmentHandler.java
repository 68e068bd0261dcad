/*
 * Adds title updates for a messages fragment to the conversation handler. After the base handling
 * runs, code 11 hides the title icon and code 12 sets the presence text carried in the message
 * object.
 */
package unique.packagename.messages;

import android.os.Message;

final class FragmentHandler extends ConversationHandler
{
    final MessagesFragment fragment;

    FragmentHandler(MessagesFragment fragment)
    {
        super(fragment);

        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);

        // Title changes are skipped while the fragment is detached or before its title view
        // exists.
        if (fragment.isAdded() && fragment.titleView != null)
        {
            switch (message.what)
            {
                case 11:
                    fragment.titleView.setIconVisible(false);
                    break;
                case 12:
                    // For code 12, obj holds the presence string.
                    final String presence = (String) message.obj;

                    // A group chat's title shows no presence.
                    if (fragment.isGroupChat())
                    {
                        fragment.titleView.setPresence("");
                    }
                    else
                    {
                        fragment.titleView.setPresence(presence);
                    }
                    break;
            }
        }
    }
}
