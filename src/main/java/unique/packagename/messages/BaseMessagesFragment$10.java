/*
 * Popup dismiss listener that forwards every dismissal of the PopupWindow it is set on to
 * BaseMessagesFragment.access$3200 for the captured fragment.
 */
package unique.packagename.messages;

import android.widget.PopupWindow;

final class BaseMessagesFragment$10
    implements PopupWindow.OnDismissListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$10(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final void onDismiss()
    {
        BaseMessagesFragment.access$3200(fragment);
    }
}
