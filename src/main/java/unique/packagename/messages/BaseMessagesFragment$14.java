/*
 * Focus listener that passes each gained-or-lost focus flag, ignoring the view, to
 * BaseMessagesFragment.access$2800 for the captured fragment.
 */
package unique.packagename.messages;

import android.view.View;

final class BaseMessagesFragment$14
    implements android.view.View.OnFocusChangeListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$14(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final void onFocusChange(View view, boolean flag)
    {
        BaseMessagesFragment.access$2800(fragment, flag);
    }
}
