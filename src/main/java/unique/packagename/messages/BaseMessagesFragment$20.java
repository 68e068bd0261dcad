/*
 * Touch listener that, on a press down while the message input has focus, clears that focus and
 * hides the keyboard. On any touch it also calls access$2000 with false whenever access$3000
 * returns true. It returns false, so the view still handles the touch.
 */
package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

final class BaseMessagesFragment$20
    implements android.view.View.OnTouchListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$20(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if (fragment.messageInput.hasFocus() && motionevent.getAction() == 0)
        {
            fragment.messageInput.clearFocus();
            fragment.hideKeyboard();
        }
        if (BaseMessagesFragment.access$3000(fragment))
            BaseMessagesFragment.access$2000(fragment, false);
        return false;
    }
}
