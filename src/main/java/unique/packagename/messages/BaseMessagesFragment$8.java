/*
 * Click listener that passes the value 2 to openImageCapture and afterwards dismisses the
 * attachment popup for the anchor view kept since construction.
 */
package unique.packagename.messages;

import android.view.View;

import com.jalvatra.log.Log2;

final class BaseMessagesFragment$8
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View val$anchor;

    BaseMessagesFragment$8(BaseMessagesFragment basemessagesfragment, View view)
    {
        fragment = basemessagesfragment;
        val$anchor = view;
    }

    @Override
    public final void onClick(View view)
    {
        Log2.debug();
        fragment.openImageCapture(Integer.valueOf(2));
        fragment.dismissAttachmentPopup(val$anchor);
    }
}
