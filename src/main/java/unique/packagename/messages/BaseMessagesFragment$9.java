/*
 * Click listener that reads the boolean from access$3000 and passes its negation to access$2000.
 * True becomes false and false becomes true on each click.
 */
package unique.packagename.messages;

import android.view.View;

final class BaseMessagesFragment$9
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$9(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final void onClick(View view)
    {
        boolean flag;
        if (!BaseMessagesFragment.access$3000(fragment))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        BaseMessagesFragment.access$2000(fragment, flag);
    }
}
