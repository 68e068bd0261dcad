/*
 * Text watcher that, after every edit, calls access$2500 with false when the text is empty and
 * with true otherwise.
 */
package unique.packagename.messages;

import android.text.Editable;
import android.text.TextWatcher;

final class BaseMessagesFragment$19
    implements TextWatcher
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$19(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }
    
    @Override
    public final void afterTextChanged(Editable s)
    {
        // Only the resulting length matters. Deleting the last character gives false, and typing
        // into an empty field gives true.
        if (s.length() == 0)
            BaseMessagesFragment.access$2500(fragment, false);
        else
            BaseMessagesFragment.access$2500(fragment, true);
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
