/*
 * Runnable wrapper that calls onAttachmentClicked on the captured fragment each time it runs.
 */
package unique.packagename.messages;

final class BaseMessagesFragment$23
    implements Runnable
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$23(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    public final void run()
    {
        fragment.onAttachmentClicked();
    }
}
