/*
 * Runnable that, each time it runs, passes the fragment captured at construction to
 * BaseMessagesFragment.access$1600.
 */
package unique.packagename.messages;

final class BaseMessagesFragment$1 implements Runnable
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$1(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    public final void run()
    {
        BaseMessagesFragment.access$1600(fragment);
    }
}
