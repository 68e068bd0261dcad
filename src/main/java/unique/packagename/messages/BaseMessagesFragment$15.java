package unique.packagename.messages;

import android.view.KeyEvent;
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
        // 4 and 6 are EditorInfo IME_ACTION_SEND and IME_ACTION_DONE; both act like the send
        // button.
        if (i == 4 || i == 6)
        {
            fragment.sendButton.performClick();
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
