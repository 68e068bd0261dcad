/*
 * Runnable that moves the message list selection unless the activity is finishing. By default it
 * targets getCount(), one past the last row. When scrollToTime is positive and the adapter finds a
 * position for it, that position is used instead and access$3600 is called.
 */
package unique.packagename.messages;

final class BaseMessagesFragment$13
    implements Runnable
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$13(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    public final void run()
    {
        if (!fragment.getActivity().isFinishing())
        {
            int i = fragment.getListView().getCount();
            if (fragment.scrollToTime > 0L)
            {
                int j = fragment.messagesAdapter.getPositionById(fragment.scrollToTime);
                if (j >= 0)
                {
                    i = j;
                    BaseMessagesFragment.access$3600(fragment);
                }
            }
            fragment.getListView().setSelection(i);
        }
    }
}
