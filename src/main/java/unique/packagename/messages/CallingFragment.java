/*
 * Builds a messages screen for the SIP contact being called. newInstance puts the URI's user part
 * into the fragment arguments, and the base messages fragment builds the conversation from them
 * using a calling-style adapter. Once the view exists, the message input is focused and the soft
 * keyboard is raised after a short delay.
 */
package unique.packagename.messages;

import android.os.Bundle;
import android.view.View;

import com.northeastvoip.ocy.R;
import com.jalvatra.sip.SipUri;

import unique.packagename.messages.widget.CallingMessagesListAdapter;
import unique.packagename.messages.widget.MessagesListAdapter;

public final class CallingFragment extends MessagesFragment
{
    public static CallingFragment newInstance(SipUri sipUri)
    {
        final CallingFragment callingActivity = new CallingFragment();
        final Bundle bundle = new Bundle();
        // Both the address and the login come from the same user part of the URI.
        bundle.putString("EXTRA_ADDRESS", sipUri.user);
        bundle.putString("EXTRA_LOGIN", sipUri.user);
        // In MessagesRepository, type 0 selects the chat store rather than the group-chat store.
        bundle.putInt("MESSAGES_TYPE", 0);
        callingActivity.setArguments(bundle);
        return callingActivity;
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.messages_calling;
    }

    @Override
    protected final MessagesListAdapter createMessagesWidget()
    {
        return new CallingMessagesListAdapter(getActivity());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs 500 ms later on the UI handler. If messageInput is still null by then, nothing is
        // focused.
        uiHandler.postDelayed(new Runnable()
        {

            @Override
            public final void run()
            {
                if (messageInput != null)
                {
                    messageInput.requestFocus();
                    showKeyboard();
                    showKeyboard();
                }
            }
        }, 500L);
    }

    @Override
    protected final void onCallStarted()
    {
    }

    @Override
    protected final void onMessageTextChanged(String text)
    {
    }
}
