/*
 * Click listener that only shows a short toast with the message_att_not_allowed string through the
 * fragment's appContext. It starts nothing and leaves any popup open.
 */
package unique.packagename.messages;

import android.view.View;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

final class BaseMessagesFragment$7
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$7(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final void onClick(View view)
    {
        Toast.makeText(fragment.appContext, R.string.message_att_not_allowed, Toast.LENGTH_SHORT).show();
    }
}
