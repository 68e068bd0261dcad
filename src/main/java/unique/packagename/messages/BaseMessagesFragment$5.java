/*
 * Click listener that calls openImageCapture with the value 1 and then closes the attachment popup
 * through dismissAttachmentPopup, using the anchor view stored at construction.
 */
package unique.packagename.messages;

import android.view.View;

import com.jalvatra.log.Log2;

final class BaseMessagesFragment$5
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View val$anchor;

    BaseMessagesFragment$5(BaseMessagesFragment basemessagesfragment, View view)
    {
        fragment = basemessagesfragment;
        val$anchor = view;
    }

    @Override
    public final void onClick(View view)
    {
        Log2.debug();
        fragment.openImageCapture(Integer.valueOf(1));
        fragment.dismissAttachmentPopup(val$anchor);
    }
}
