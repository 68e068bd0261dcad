package unique.packagename.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInputPanel;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.messages.outgoing.MessageSendOptions;
import unique.packagename.messages.widget.MessagesListAdapter;
import unique.packagename.messages.widget.MessagesListAdapter2;

/**
 * The conversation screen: a one-to-one chat (type 0), a group chat (type 2) or starred messages
 * (8 and 16), chosen by the intent extras. Received messages are marked read when shown.
 */
public class MessagesFragment extends BaseMessagesFragment {

	protected View titleContainer;
	protected String contactLogin;
	protected int threadType;

	@Override
	public void readIntentExtras(Intent intent) {
		super.readIntentExtras(intent);
		contactAddress = intent.getStringExtra(EXTRA_CONTACT_ADDRESS);
		contactLogin = intent.getStringExtra(EXTRA_CONTACT_LOGIN);
		threadType = intent.getIntExtra(EXTRA_MESSAGES_TYPE, 0);
		readScrollExtra(intent);
		if (showStarred) {
			initStarredList();
			hideHeaderView(bottomBar);
		}
		handleSendIntent(intent);
		handleAttachmentIntent(intent);
	}

	/**
	 * Broadcasts for the open conversation go through this fragment's intent handling.
	 */
	static void handleReceivedIntent(MessagesFragment fragment, Intent intent) {
		fragment.readIntentExtras(intent);
		fragment.requestReload();
	}

	protected void initStarredList() {
	}

	protected void hideHeaderView(View view) {
		if (titleView != null) {
			titleView.setPresence("");
		}
	}

	protected void onListRefreshed() {
	}

	protected void onCallStarted() {
	}

	protected void onMessageTextChanged(String text) {
	}

	protected void onPopupShown(View view) {
	}

	@Override
	protected void showAttachmentPopup(android.content.Context ctx, View v) {
		super.showAttachmentPopup(ctx, v);
		onPopupShown(v);
	}

	final boolean isGroupChat() {
		return threadType == 2;
	}

	void onMemberLeft(unique.packagename.messages.groupchat.GroupChatContact contact) {
		requestReload();
	}

	void updateGroupInfo(unique.packagename.messages.groupchat.GroupChatInfo info) {
		if (titleView != null && info.subject != null) {
			titleView.setTitle(info.subject);
		}
	}

	void refreshView() {
		updateUi();
		refreshList(true);
	}

	@Override
	protected View.OnClickListener getAvatarClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (threadType == 0 && hasContactAddress()) {
					callAddress(contactAddress, false);
					onCallStarted();
				}
			}
		};
	}

	@Override
	protected View.OnClickListener getTitleClickListener() {
		return null;
	}

	@Override
	protected Uri getBackgroundUri() {
		Policy policy = contactAddress == null ? null
				: new SqlitePolicyDao().loadPolicy(contactAddress, threadType == 2 ? 1 : 0);
		return policy != null ? Policy.toUri(policy.getBackgroundImage()) : null;
	}

	@Override
	protected void setSendEnabled(boolean sendAllowed) {
		sendEnabled = sendAllowed;
		if (sendButton != null) {
			sendButton.setEnabled(sendAllowed);
		}
	}

	/**
	 * Marks a received message read in the store and sends the read receipt to its sender.
	 */
	@Override
	protected void showMessage(Message message) {
		message.markConfirmed();
		messagesManager.updateMessage(message);
		if (threadType == 0 && message.confirmationId != null && message.confirmationId.length() > 0) {
			RequestType.sendSipMessage(getActivity(), Message.createReadTag(Message.extractIdTag(message.confirmationId)),
					Message.newMessageId(), getContactUri());
		}
	}

	@Override
	protected int getThreadType() {
		return threadType;
	}

	@Override
	public int getDomainValue() {
		return threadType == 2 || threadType == 16 ? MessageSendOptions.GROUP_CHAT : MessageSendOptions.VCARD;
	}

	@Override
	public String getDomain() {
		return contactLogin != null ? contactLogin : contactAddress;
	}

	@Override
	public ContactInputPanel createHelper() {
		return new ContactInputPanel(this) {
			@Override
			protected void handleBundle(Bundle state) {
			}

			@Override
			protected void handleIntent(Intent intent) {
				contactAddress = intent.getStringExtra(EXTRA_CONTACT_ADDRESS);
				contactLogin = intent.getStringExtra(EXTRA_CONTACT_LOGIN);
				updateUi();
				requestReload();
			}
		};
	}

	protected MessagesListAdapter createMessagesWidget() {
		return new MessagesListAdapter2(getActivity());
	}

	@Override
	protected void refreshAfterResult() {
		requestReload();
	}

	@Override
	protected SipUri getContactUri() {
		return SipUri.create(contactAddress, "", getDomain(), "");
	}

	@Override
	protected String getAddress() {
		return threadType == 0 ? contactLogin : contactAddress;
	}

	@Override
	protected String getTitleText() {
		if (threadType == 0) {
			return VippieApplication.getDisplayName(contactAddress);
		}
		return contactAddress;
	}

	@Override
	protected void onMessagesLoaded() {
		java.util.ArrayList<Message> shown = new java.util.ArrayList<Message>();
		for (int i = 0; i < messagesAdapter.getCount(); i++) {
			shown.add(messagesAdapter.getMessage(i));
		}
		showUnseenMessages(shown);
		onListRefreshed();
	}
}
