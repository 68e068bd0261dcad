/*
 * Touch listener that dismisses the popup through dismissAttachmentPopup with the stored anchor
 * when a touch lands outside the window. It returns false, so the touch is not consumed.
 */
package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

final class BaseMessagesFragment$22
    implements android.view.View.OnTouchListener
{
    final BaseMessagesFragment fragment;
    final View val$anchor;

    BaseMessagesFragment$22(BaseMessagesFragment basemessagesfragment, View view)
    {
        fragment = basemessagesfragment;
        val$anchor = view;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            fragment.dismissAttachmentPopup(val$anchor);
        }
        return false;
    }
}
