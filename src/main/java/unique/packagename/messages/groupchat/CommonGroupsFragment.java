/*
 * Lists the group chats passed in the hosting activity's intent and opens a tapped one in the
 * messages screen. onCreate takes the chats from the intent extra, and onViewCreated wraps them in
 * a CommonGroupsAdapter. A click looks the chat up in the message directory and stores an empty
 * group message when none exists. It then starts MessagesFragmentActivity for that chat id.
 */
package unique.packagename.messages.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.util.ArrayList;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.VippieApplication;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.CommonGroupsAdapter;
import unique.packagename.messages.MessagesFragmentActivity;

public final class CommonGroupsFragment extends BaseScreenListFragment
{
    private ArrayList<CommonChat> commonChats;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires the intent to carry extras; the key matches the one CommonGroupsActivity.open
        // writes.
        commonChats = getActivity().getIntent().getExtras().getParcelableArrayList("key_extra_common_chats");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.common_groups, null);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id)
    {
        CommonGroupsAdapter adapter = (CommonGroupsAdapter) getListAdapter();
        CommonChat chat = adapter.getItem(position);

        // Messages are looked up by type 2 with the chat id as text; the same type and address go
        // into the intent below, so both must stay in step.
        if (VippieApplication.getMessageDirectory().getMessages(2, String.valueOf(chat.chatId)).isEmpty())
        {
            // Stored only when the chat has no messages yet, so repeated taps do not add more.
            Message message = GroupChatMessage.createEmpty(chat.chatId);
            VippieApplication.getMessageDirectory().saveMessage(message, false);
        }

        Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
        BaseMessagesFragment.putMessagesType(intent, 2);
        BaseMessagesFragment.putAddressExtra(intent, String.valueOf(chat.chatId));
        getActivity().startActivity(intent);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        CommonGroupsAdapter adapter = new CommonGroupsAdapter(getContext(), commonChats);
        setListAdapter(adapter);
    }

    @Override
    public final String getTitle(Context ctx)
    {
        return ctx.getString(R.string.contact_info_groups_in_common);
    }
}
