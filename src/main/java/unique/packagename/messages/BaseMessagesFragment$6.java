/*
 * Click listener that starts openImageCapture with the value 3, then dismisses the attachment
 * popup through dismissAttachmentPopup with the anchor view captured at construction.
 */
package unique.packagename.messages;

import android.view.View;

import com.jalvatra.log.Log2;

final class BaseMessagesFragment$6
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View val$anchor;

    BaseMessagesFragment$6(BaseMessagesFragment basemessagesfragment, View view)
    {
        fragment = basemessagesfragment;
        val$anchor = view;
    }

    @Override
    public final void onClick(View view)
    {
        Log2.debug();
        fragment.openImageCapture(Integer.valueOf(3));
        fragment.dismissAttachmentPopup(val$anchor);
    }
}
