/*
 * Layout listener that recomputes the gap between the root view height and the messages layout
 * height on every global layout pass. It keeps keyboardShown true while that gap exceeds 170. If
 * the attachment popup is showing, keyboardShown was true on the previous pass and the contact's
 * feature set is enabled, the popup is dismissed and shown again.
 */
package unique.packagename.messages;

import android.view.ViewTreeObserver;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;

final class BaseMessagesFragment$21
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    final BaseMessagesFragment fragment;
    private boolean keyboardShown;

    BaseMessagesFragment$21(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final void onGlobalLayout()
    {
        int heightDiff = fragment.messagesLayout.getRootView().getHeight() - fragment.messagesLayout.getHeight();
        Log2.debug();
        // keyboardShown still holds the previous pass's value at this point, because it is only
        // updated below.
        if(fragment.attachmentPopup != null && fragment.attachmentPopup.isShowing())
            if(keyboardShown && VippieApplication.getSipManager().getFeatureSet().isEnabled(fragment.contactAddress))
            {
                fragment.attachmentPopup.dismiss();
                fragment.showAttachmentPopup(fragment.appContext, fragment.messagesLayout);
            }
        // Example: a root height of 1920 and a layout height of 1100 give 820, which is above 170,
        // so keyboardShown becomes true.
        if(heightDiff > 170){ 
            keyboardShown = true;
        } else {
            keyboardShown = false;
        }
    }
    
}
