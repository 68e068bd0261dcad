/*
 * Editor action listener that turns the keyboard's send or done action into a click on the
 * fragment's send button.
 */
package unique.packagename.messages;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class BaseMessagesFragment$15
    implements android.widget.TextView.OnEditorActionListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$15(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        boolean flag;
        // Both act like the send button.
        if (i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_DONE)
        {
            fragment.sendButton.performClick();
            // Returning true marks the action as consumed.
            flag = true;
        } else
        {
            // Other actions return false, so the text view still applies its default handling to
            // them.
            flag = false;
        }
        return flag;
    }
}
