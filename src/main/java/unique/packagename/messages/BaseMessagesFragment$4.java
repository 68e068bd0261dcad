/*
 * Click listener that calls access$3100 for the captured fragment and then closes the attachment
 * popup through dismissAttachmentPopup, using the anchor view given at construction.
 */
package unique.packagename.messages;

import android.view.View;

final class BaseMessagesFragment$4
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View val$anchor;

    BaseMessagesFragment$4(BaseMessagesFragment basemessagesfragment, View view)
    {
        fragment = basemessagesfragment;
        val$anchor = view;
    }

    @Override
    public final void onClick(View view)
    {
        BaseMessagesFragment.access$3100(fragment);
        fragment.dismissAttachmentPopup(val$anchor);
    }
}
