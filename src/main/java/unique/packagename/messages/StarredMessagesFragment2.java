/*
 * Shows starred messages as a read-only list and opens the matching conversation on tap. It reuses
 * the AccountSession message screen but hides the input panel, adds no menu items, skips the empty
 * state and uses a title holder that ignores typing and presence updates. The rows come from
 * StarredMessagesListAdapter.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import unique.packagename.messages.item.BaseMessageItem;
import unique.packagename.messages.widget.MessagesListAdapter;
import unique.packagename.messages.widget.StarredMessagesListAdapter;

public final class StarredMessagesFragment2 extends AccountSession {

    @Override
    protected final void onViewSetup(View root) {
        super.onViewSetup(root);
        inputPanel.setVisibility(View.GONE);
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BaseMessageItem item = (BaseMessageItem) getListAdapter().getItem(position);
                if (item != null) {
                    // open the conversation the starred message belongs to
                    Message message = item.message;
                    Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
                    MessagesIntentExtras.putType(intent, message.type);
                    // The type decides which extras are set: type 0 passes login, address and
                    // message id, type 2 passes the group id as the address plus the message id,
                    // and any other type gets only the type.
                    switch (message.type) {
                        case 0:
                            MessagesIntentExtras.putLogin(intent, message.login);
                            MessagesIntentExtras.putAddress(intent, message.address);
                            MessagesIntentExtras.putMessageId(intent, message.id);
                            break;
                        case 2: {
                            GroupChatMessage groupMessage = (GroupChatMessage) message;
                            MessagesIntentExtras.putAddress(intent, String.valueOf(groupMessage.groupId));
                            MessagesIntentExtras.putMessageId(intent, groupMessage.id);
                            break;
                        }
                        default:
                            break;
                    }
                    // Finishing first takes the starred screen off the back stack, so Back from
                    // the opened conversation does not return here.
                    getActivity().finish();
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //do nothing
    }

    @Override
    protected final void initMessageList() {
        initListView();
        // With NullMessageViewHolder, every title-bar update made by the base screen does nothing.
        titleHolder = new NullMessageViewHolder(titleBar);
        setTitleText(R.string.messages_starred_label);
    }

    @Override
    protected final void onEmptyState() {
        //dummy
    }

    @Override
    protected final MessagesListAdapter createAdapter() {
        return new StarredMessagesListAdapter(getActivity());
    }

    @Override
    protected final int getRequestCode() {
        return 16;
    }

}
