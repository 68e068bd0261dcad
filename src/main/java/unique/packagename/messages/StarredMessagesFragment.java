/*
 * Turns the messages screen into a list of starred messages. It reports thread type 8, uses a
 * starred-list adapter, hides the bottom bar along with the header, and puts a
 * NullMessageViewHolder in place of the title view. Tapping an item finishes this screen and opens
 * that message's conversation, scrolled to the message. Which extras are sent depends on whether
 * the message is type 0 or type 2.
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

public final class StarredMessagesFragment extends MessagesFragment
{
    @Override
    protected final int getThreadType()
    {
        // In MessagesRepository, type 8 selects the same chat store as type 0.
        return 8;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
    }

    @Override
    protected final MessagesListAdapter createMessagesWidget()
    {
        return new StarredMessagesListAdapter(getActivity());
    }

    @Override
    protected final void onListRefreshed()
    {
    }

    @Override
    protected final void hideHeaderView(View view)
    {
        super.hideHeaderView(view);
        // Runs after the base class has hidden the header, so the bottom bar disappears with it.
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    protected final void initStarredList()
    {
        attachToToolbar();
        // After this, titleView is no longer null, so FragmentHandler's null check passes and its
        // title calls reach this holder.
        titleView = new NullMessageViewHolder(titleContainer);
        setActionBarTitleRes(R.string.messages_starred_label);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem can return null, in which case the tap does nothing.
                BaseMessageItem baseMessageItem = (BaseMessageItem)getListAdapter().getItem(position);
                if (baseMessageItem != null) {
                    Message message = baseMessageItem.message;
                    Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
                    BaseMessagesFragment.putMessagesType(intent, message.type);
                    // Type 0 opens by login and address, and type 2 opens the group with its id
                    // passed as the address. Any other type gets only the type extra and no scroll
                    // target.
                    switch (message.type)
                    {
                        case 0:
                            BaseMessagesFragment.putLoginExtra(intent, message.login);
                            BaseMessagesFragment.putAddressExtra(intent, message.address);
                            BaseMessagesFragment.putScrollTo(intent, message.id);
                            break;
                        case 2:
                            GroupChatMessage groupMessage = (GroupChatMessage) message;
                            BaseMessagesFragment.putAddressExtra(intent, String.valueOf(groupMessage.groupId));
                            BaseMessagesFragment.putScrollTo(intent, groupMessage.id);
                            break;
                    }
                    // This list is finished before the conversation starts, so it is no longer on
                    // the back stack.
                    getActivity().finish();
                    startActivity(intent);
                }
            }
        });
    }
}
