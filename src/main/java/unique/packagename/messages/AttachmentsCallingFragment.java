/*
 * Runs a messages screen during a call and shows the attachment choices in a popup. It supplies
 * its own layouts and a calling-style list adapter and sets the popup's size. When that popup is
 * dismissed, the hosting activity is finished. The call-start, text-change and popup-shown hooks
 * do nothing.
 */
package unique.packagename.messages;

import android.view.View;
import android.widget.PopupWindow;

import com.northeastvoip.ocy.R;

import unique.packagename.messages.widget.CallingMessagesListAdapter;
import unique.packagename.messages.widget.MessagesListAdapter;

public final class AttachmentsCallingFragment extends MessagesFragment
{
    @Override
    protected final int getLayoutResId()
    {
        return R.layout.messages_attachments_calling;
    }

    @Override
    protected final int getPopupLayoutResId()
    {
        return R.layout.messages_attachment_calling_popup;
    }

    @Override
    protected final PopupWindow createPopupWindow(View anchor)
    {
        // A width of -1 is MATCH_PARENT, so the popup spans the full width, and its height is one
        // contact-info button.
        return new PopupWindow(anchor, -1, getResources().getDimensionPixelOffset(R.dimen.contact_info_button_height));
    }

    @Override
    protected final MessagesListAdapter createMessagesWidget()
    {
        return new CallingMessagesListAdapter(getActivity());
    }

    @Override
    protected final void onCallStarted()
    {
    }

    @Override
    protected final void onMessageTextChanged(String text)
    {
    }

    @Override
    protected final PopupWindow.OnDismissListener getDismissListener()
    {
        return new PopupWindow.OnDismissListener() {

            @Override
            public final void onDismiss()
            {
                // Dismissing the popup closes the whole screen, but only while a popup is set and
                // the activity is not already finishing, so finish() is not called a second time.
                if (attachmentPopup != null && !getActivity().isFinishing())
                {
                    getActivity().finish();
                }
            }
        };
    }

    @Override
    protected final void onPopupShown(View view)
    {
    }
}
