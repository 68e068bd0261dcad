/*
 * Click listener that opens a system chooser for picking content and waits for the result under
 * request code 33.
 */
package unique.packagename.messages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.jalvatra.log.Log2;

final class BaseMessagesFragment$2
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$2(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }
    
    @Override
    public final void onClick(View view)
    {
        try
        {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            fragment.startActivityForResult(Intent.createChooser(intent, "Complete action using"), 33);
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            Log2.info(activitynotfoundexception);
        }
    }
}
