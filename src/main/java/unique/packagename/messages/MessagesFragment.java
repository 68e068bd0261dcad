/*
 * Runs one conversation screen on top of BaseMessagesFragment. readIntentExtras reads the extras
 * to decide whether the thread is a one-to-one chat, a group chat or a starred list, and most
 * methods then branch on threadType. In a group thread, drawer actions become GroupChatProvider
 * requests, and member, admin and subject replies trigger a fresh getGroup whose result refills
 * the drawer and the title. While resumed, the fragment receives typing updates from the message
 * handler, and it sends its own typing state as XML SIP INFO each time the input switches between
 * empty and non-empty. readIntentExtras uses the drawer views found by onInfoViewCreated, so the
 * view must exist first.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.PopupWindow;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Collections;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInputPanel;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.messages.groupchat.GroupChatCallbacks;
import unique.packagename.messages.groupchat.GroupChatDefaults;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.GroupMessageInfoResponse;
import unique.packagename.messages.groupchat.adapter.MessageListAdapter;
import unique.packagename.messages.outgoing.MessageSendOptions;
import unique.packagename.messages.widget.GroupChatDrawer;
import unique.packagename.messages.widget.GroupChatListener;
import unique.packagename.messages.widget.MessagesListAdapter;
import unique.packagename.messages.widget.MessagesListAdapter2;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.StringUtils2;

/**
 * The conversation screen: a one-to-one chat (type 0), a group chat (type 2) or starred messages
 * (8 and 16), chosen by the intent extras. Received messages are marked read when shown.
 */
public class MessagesFragment extends BaseMessagesFragment implements TypingListener {

	protected View titleContainer;
	protected String contactLogin;
	/**
	 * Thread kind from EXTRA_MESSAGES_TYPE, 0 when the extra is absent: 0 one-to-one, 2 group, 8
	 * and 16 starred.
	 */
	protected int threadType;
	/**
	 * Request code for the phone picker started by the drawer's add member; onActivityResult sends
	 * only this code to the group and passes every other code to the superclass.
	 */
	private static final int REQUEST_ADD_MEMBER = 40;
	protected View loadingView;
	private DrawerLayout drawerLayout;
	/**
	 * Last typing state sent to the peer; onMessageTextChanged sends only when the new state
	 * differs, so a burst of typing sends one start and emptying the input sends one stop.
	 */
	private boolean typingSent;
	/**
	 * Passed to loadAvatar in updateUi so an avatar that is not ready at once can still reach the
	 * title later.
	 */
	private final AvatarCallback avatarCallback = new AvatarCallback(this);
	/** Members of a group thread, loaded through provider. */
	protected GroupChatDrawer groupMembers;
	/** Group requests for this thread; replies come back through these callbacks. */
	protected final GroupChatProvider provider = new GroupChatProvider(new GroupChatCallbacks() {
		// Errors are ignored, so the drawer keeps whatever group data it last received.
		@Override
		public void onError() {
		}

		@Override
		public void onGroupLoaded(GroupChatInfo info) {
			// Replies can arrive after the fragment is detached; the check keeps the drawer and
			// title from being touched then.
			if (isAdded()) {
				groupMembers.setData(info);
				updateGroupInfo(info);
			}
		}

		// The response text is not read here or in the four callbacks below; the whole group is
		// fetched again, and onGroupLoaded redraws the drawer and the subject.
		@Override
		public void onMembersAdded(String response) {
			provider.getGroup(getGroupId());
		}

		@Override
		public void onMemberRemoved(String response) {
			provider.getGroup(getGroupId());
		}

		@Override
		public void onAdminAdded(String response) {
			provider.getGroup(getGroupId());
		}

		@Override
		public void onAdminRemoved(String response) {
			provider.getGroup(getGroupId());
		}

		@Override
		public void onSubjectChanged(String response) {
			provider.getGroup(getGroupId());
		}

		@Override
		public void onMemberLeft(String response) {
			// The local LEFT status is stored even when detached; only closing the screen needs an
			// attached activity.
			GroupChatManager.getInstance().setStatus(getGroupId(), GroupChatDefaults.LEFT);
			if (isAdded()) getActivity().finish();
		}

		@Override
		public void onGroupDeleted(String response) {
			// Same pattern as leaving: the deleted status is recorded first, then the screen
			// closes if still attached.
			GroupChatManager.getInstance().setStatus(getGroupId(), GroupChatDefaults.STATUS_DELETED);
			if (isAdded()) getActivity().finish();
		}

		@Override
		public void onMessageInfo(GroupMessageInfoResponse response) {
			// Forwards to onGroupChatLoaded, a hook that is empty here for subclasses.
			onGroupChatLoaded(response);
		}
	});

	/**
	 * Rebuilds the thread identity from the intent and sets the screen up to match it.
	 * handleReceivedIntent runs this again for a new intent, so each step repeats then, including
	 * a new getGroup request in a group thread.
	 */
	@Override
	public void readIntentExtras(Intent intent) {
		super.readIntentExtras(intent);
		// Holds the peer address in a one-to-one chat and the decimal group id in a group chat,
		// which getGroupId parses.
		contactAddress = intent.getStringExtra(EXTRA_CONTACT_ADDRESS);
		contactLogin = intent.getStringExtra(EXTRA_CONTACT_LOGIN);
		// A missing type gives 0, so an intent without one opens a one-to-one chat.
		threadType = intent.getIntExtra(EXTRA_MESSAGES_TYPE, 0);
		// A one-to-one chat with a contact who is no app user (no login) is kept under the contact's number.
		if (threadType == 0 && StringUtils2.isEmpty(contactLogin) && hasContactAddress()) {
			contactLogin = SipContactsSync.normalizeNumber(contactAddress);
		}
		readScrollExtra(intent);
		// Only group threads can open the members drawer by swiping; other types keep it locked
		// closed.
		drawerLayout.setDrawerLockMode(isGroupChat() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		if (isGroupChat()) {
			groupMembers.setDrawerListener(createDrawerListener());
			// The reply arrives in onGroupLoaded, which fills the drawer and sets the group
			// subject as the title.
			provider.getGroup(getGroupId());
		}
		// Starred lists get their list set up and the presence line cleared; initStarredList is
		// empty here.
		if (showStarred) {
			initStarredList();
			hideHeaderView(bottomBar);
		}
		// Only intents with an action go to handleSendIntent, while handleAttachmentIntent runs
		// for every intent.
		if (intent.getAction() != null) {
			handleSendIntent(intent);
		}
		handleAttachmentIntent(intent);
	}

	/**
	 * Broadcasts for the open conversation go through this fragment's intent handling.
	 */
	static void handleReceivedIntent(MessagesFragment fragment, Intent intent) {
		// The extras are read before requestReload so the fields the reload may use already hold
		// the new thread.
		fragment.readIntentExtras(intent);
		fragment.requestReload();
	}

	/**
	 * Empty hook for subclasses that build the starred list.
	 */
	protected void initStarredList() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Finds the loading view, drawer layout and members drawer before any listener or
		// readIntentExtras needs them.
		onInfoViewCreated(view);
		messageInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Each edit passes the whole input on, and onMessageTextChanged acts only on the
			// switch between empty and non-empty.
			public void afterTextChanged(Editable s) {
				onMessageTextChanged(s.toString());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Typing updates reach this fragment only between onResume and onPause, where
		// removeListener undoes this registration.
		VippieApplication.getSipManager().getMessagesManager().getMessageHandler().addListener(this);
	}

	@Override
	public void onPause() {
		VippieApplication.getSipManager().getMessagesManager().getMessageHandler().removeListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Only the group adapter, MessageListAdapter, has listeners removed here.
		if (messagesAdapter instanceof MessageListAdapter) {
			((MessageListAdapter) messagesAdapter).removeListeners();
		}
		super.onDestroy();
	}

	@Override
	protected void initFields() {
		super.initFields();
		// The handler becomes a FragmentHandler, which receives the presence message (what 12)
		// posted by updateUi.
		uiHandler = new FragmentHandler(this);
	}

	/**
	 * The title also shows the contact's photo (AvatarCallback sets it once loaded) and the peer's
	 * presence text (FragmentHandler, what 12).
	 */
	@Override
	protected void updateUi() {
		super.updateUi();
		// Threads without an address, or a title with no action view yet, skip the photo and
		// presence.
		if (hasContactAddress() && titleActionView != null) {
			// Goes from contact key to account to avatar; a null bitmap leaves the current image,
			// and avatarCallback can set the photo once it loads.
			Bitmap avatar = VippieApplication.getContactDirectory().loadAvatar(
					VippieApplication.getContactDirectory().findAccountByKey(
							VippieApplication.getSipManager().getContactsSync().getContactKey(contactAddress), true), avatarCallback);
			if (avatar != null) {
				titleActionView.setImageBitmap(avatar);
			}
			// The presence text is posted as message 12 instead of being set directly, so
			// FragmentHandler applies it on the handler's looper.
			uiHandler.obtainMessage(12, VippieApplication.getSipManager().getPresenceManager()
					.getPresence(RequestType.toLoginUri(getContactUri())).presenceText).sendToTarget();
		}
	}

	/**
	 * Shows "typing" in the title while the other side of this thread types (groupId "-1" for a
	 * one-to-one chat, the group id in a group chat).
	 */
	@Override
	public void onTypingChanged(final ArrayList<TypingEntry> typingEntries) {
		// The flag is ORed over all entries, so one match shows typing and an empty list hides it.
		// Example: an entry with groupId "-1" and address equal to contactLogin gives true in a
		// one-to-one chat, but false in a group chat, where groupId must equal the group id in
		// contactAddress.
		boolean typing = false;
		for (TypingEntry entry : typingEntries) {
			typing |= isGroupChat() ? entry.groupId.equals(contactAddress)
					: entry.groupId.equals("-1") && (entry.address.equals(contactAddress) || entry.address.equals(contactLogin));
		}
		// A final copy is needed for the Runnable, which changes the title view on the UI thread.
		final boolean show = typing;
		// A detached fragment skips the update, and titleView is checked again inside because it
		// can be null when the Runnable runs.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (titleView != null) {
						if (show) titleView.showTyping(); else titleView.hideTyping();
					}
				}
			});
		}
	}

	/**
	 * The chat view holds a hidden message info section; info screens show it from here.
	 */
	protected void onInfoViewCreated(View infoView) {
		loadingView = infoView.findViewById(R.id.messages_message_view);
		// readIntentExtras, the title click and the drawer listener all depend on these two
		// fields.
		drawerLayout = (DrawerLayout) infoView.findViewById(R.id.messages_drawer_layout);
		groupMembers = (GroupChatDrawer) infoView.findViewById(R.id.group_chat_drawer);
	}

	/**
	 * Each drawer action is joined here to the group request it means.
	 */
	private GroupChatListener createDrawerListener() {
		// Avatar, rename and block clicks do nothing; each other action maps to one provider
		// request, whose reply lands in the callbacks of provider.
		return new GroupChatListener() {
			public void onAvatarClicked() {
			}

			public void onCloseDrawer() {
				drawerLayout.closeDrawer(groupMembers);
			}

			public void onAddMemberClicked() {
				// Opens the system phone picker; the chosen row comes back to onActivityResult
				// under REQUEST_ADD_MEMBER.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_ADD_MEMBER);
			}

			public void onLeaveGroup() {
				// Sends my display name with the leave; the onMemberLeft reply marks the group
				// LEFT and closes the screen.
				provider.leaveGroup(getGroupId(), AccountSession.getDisplayName());
			}

			public void onRenameClicked() {
			}

			public void onSubjectEdited(String subject) {
				provider.setGroupSubject(getGroupId(), subject);
			}

			public void onDeleteGroup() {
				// The onGroupDeleted reply marks the group deleted and closes the screen.
				provider.delGroup(getGroupId());
			}

			public void onRemoveMember(GroupChatMember member) {
				// Members are addressed by login, not by phone number.
				provider.delMember(getGroupId(), member.memberLogin);
			}

			public void onMakeAdmin(GroupChatMember member) {
				provider.addAdmin(getGroupId(), member.memberLogin);
			}

			public void onRemoveAdmin(GroupChatMember member) {
				provider.delAdmin(getGroupId(), member.memberLogin);
			}

			public void onBlockClicked() {
			}

			public void onWallpaperChanged() {
				// Reloads the background, which getBackgroundUri reads from the stored policy.
				loadBackground();
			}
		};
	}

	/**
	 * A phone picked for the group drawer's add member goes to the group as a new member.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or one with no data adds nobody.
		if (requestCode != REQUEST_ADD_MEMBER) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			// Only the NUMBER column is read, and only from the first row of the picked URI.
			Cursor cursor = getActivity().getContentResolver().query(data.getData(),
					new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String number = cursor.getString(0);
				// Normalizes the number and maps it to an app login; the new member carries both
				// the login and the raw number, with null as the third argument.
				String login = VippieApplication.getSipManager().getContactsSync().getVippieNumber(SipContactsSync.normalizeNumber(number));
				provider.addMembers(getGroupId(), AccountSession.getDisplayName(),
						Collections.singletonList(new GroupChatMember(login, number, null)));
			}
			// The cursor is closed whether or not it had a row, and a null cursor adds nobody.
			if (cursor != null) cursor.close();
		}
	}

	/** Delivery and read state of a group message, as the server reports it. */
	protected void onGroupChatLoaded(GroupMessageInfoResponse response) {
	}

	/**
	 * For group threads only: "1234" gives 1234L, while a non-numeric address makes parseLong
	 * throw NumberFormatException.
	 */
	protected long getGroupId() {
		return Long.parseLong(contactAddress);
	}

	protected void setTitleRes(int resId) {
		if (titleView != null) {
			titleView.setTitle(getString(resId));
		}
	}

	/**
	 * Clears the presence line under the title.
	 */
	protected void hideHeaderView(View view) {
		if (titleView != null) {
			titleView.setPresence("");
		}
	}

	/**
	 * Called at the end of onMessagesLoaded; empty here.
	 */
	protected void onListRefreshed() {
	}

	/**
	 * Called after an avatar click places a call; empty here.
	 */
	protected void onCallStarted() {
	}

	/**
	 * Tells the other side (SIP INFO) when typing starts and when the input is emptied again.
	 */
	protected void onMessageTextChanged(String text) {
		// Example: typing "h" into an empty box flips typing to true and sends start, more letters
		// send nothing, and deleting the last letter sends stop. Without an address nothing is
		// sent and typingSent stays as it was.
		boolean typing = text.length() > 0;
		if (typing != typingSent && hasContactAddress()) {
			typingSent = typing;
			// Group chats add a group_id element with the group id; one-to-one bodies carry only
			// typing_state.
			String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>" + (typing ? "start" : "stop")
					+ "</typing_state>" + (isGroupChat() ? "<group_id>" + contactAddress + "</group_id>" : "") + "</info>";
			// Goes out as an application/xml SIP INFO to the peer's login URI built from
			// getContactUri, not as a chat message.
			VippieApplication.getSipManager().getMessagesManager().sendInfo(body, "application/xml", RequestType.toLoginUri(getContactUri()));
		}
	}

	/**
	 * Called with the anchor view after the attachment popup opens; empty here.
	 */
	protected void onPopupShown(View view) {
	}

	@Override
	protected void onAttachmentClicked() {
		// The popup is anchored on the attachment button.
		showAttachmentPopup(getActivity(), attachmentButton);
	}

	@Override
	protected void showAttachmentPopup(android.content.Context ctx, View v) {
		super.showAttachmentPopup(ctx, v);
		onPopupShown(v);
	}

	final boolean isGroupChat() {
		// Only type 2 counts as a group for the drawer, typing and ids, whereas getDomainValue
		// also treats 16 as a group.
		return threadType == 2;
	}

	void onMemberLeft(unique.packagename.messages.groupchat.GroupChatContact contact) {
		requestReload();
	}

	void updateGroupInfo(unique.packagename.messages.groupchat.GroupChatInfo info) {
		// A null subject keeps the current title.
		if (titleView != null && info.subject != null) {
			titleView.setTitle(info.subject);
		}
	}

	void refreshView() {
		// Updates the title first, then refreshes the list.
		updateUi();
		refreshList(true);
	}

	@Override
	protected View.OnClickListener getAvatarClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one-to-one threads with an address place a call; group and starred titles
				// ignore the avatar click.
				if (threadType == 0 && hasContactAddress()) {
					callAddress(contactAddress, false);
					onCallStarted();
				}
			}
		};
	}

	@Override
	protected View.OnClickListener getTitleClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer opens only in group chats, since other types keep it locked closed.
				if (isGroupChat()) {
					drawerLayout.openDrawer(groupMembers);
				}
			}
		};
	}

	@Override
	protected Uri getBackgroundUri() {
		// A one-to-one chat's wallpaper is saved under the contact's login.
		String key = threadType == 0 ? contactLogin : contactAddress;
		// Uses policy kind 1 for group threads and 0 otherwise. With no key, for example a
		// one-to-one chat without a login, there is no policy and the URI is null.
		Policy policy = key == null ? null
				: new SqlitePolicyDao().loadPolicy(key, threadType == 2 ? 1 : 0);
		return policy != null ? Policy.toUri(policy.getBackgroundImage()) : null;
	}

	@Override
	protected void setSendEnabled(boolean sendAllowed) {
		// The flag is stored even before the button exists, and the button is updated only when
		// present.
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
		// Marking and storing happen for every thread type; only one-to-one threads also send the
		// read receipt.
		message.markConfirmed();
		messagesManager.updateMessage(message);
		if (threadType == 0) {
			VippieApplication.getSipManager().getMessagesManager().confirmRead(message);
		}
	}

	/**
	 * Opens the info screen (delivery and read dates) of one of my messages.
	 */
	@Override
	protected void onMessageSelected(Message message) {
		// The row may predate the send's updates (id tag, group server id): the info takes the stored message.
		for (Message stored : VippieApplication.getMessageDirectory().getMessages(threadType, getAddress())) {
			// The loop has no break, so the last stored message with a matching id wins; with no
			// match, the row's own message is passed on.
			if (stored.id == message.id) {
				message = stored;
			}
		}
		// Opens another MessagesFragmentActivity with the message and the same address, login and
		// type, so the new screen resolves the same thread.
		Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
		intent.putExtra("extra_message", message);
		putAddressExtra(intent, contactAddress);
		putLoginExtra(intent, contactLogin);
		putMessagesType(intent, threadType);
		startActivity(intent);
	}

	@Override
	protected int getThreadType() {
		return threadType;
	}

	@Override
	public int getDomainValue() {
		// Types 2 and 16 send with GROUP_CHAT; all other types, 0 and 8 among them, send with
		// VCARD.
		return threadType == 2 || threadType == 16 ? MessageSendOptions.GROUP_CHAT : MessageSendOptions.VCARD;
	}

	@Override
	public String getDomain() {
		// Prefers the login; for a one-to-one chat without one, readIntentExtras has already
		// filled it from the normalized number.
		return contactLogin != null ? contactLogin : contactAddress;
	}

	@Override
	public ContactInputPanel createHelper() {
		// Saved state is ignored. A new intent replaces address and login, using the same number
		// fallback as readIntentExtras, but threadType keeps its earlier value.
		return new ContactInputPanel(this) {
			@Override
			protected void handleBundle(Bundle state) {
			}

			@Override
			protected void handleIntent(Intent intent) {
				contactAddress = intent.getStringExtra(EXTRA_CONTACT_ADDRESS);
				contactLogin = intent.getStringExtra(EXTRA_CONTACT_LOGIN);
				if (threadType == 0 && StringUtils2.isEmpty(contactLogin) && hasContactAddress()) {
					contactLogin = SipContactsSync.normalizeNumber(contactAddress);
				}
				// The title is updated before the list reload so both show the new contact.
				updateUi();
				requestReload();
			}
		};
	}

	protected MessagesListAdapter createMessagesWidget() {
		// Chooses by the hosting activity's intent rather than threadType: type 2 gets
		// MessageListAdapter, whose listeners onDestroy removes, and every other type gets
		// MessagesListAdapter2.
		return getActivity().getIntent().getIntExtra(EXTRA_MESSAGES_TYPE, 0) == 2
				? new MessageListAdapter(getActivity()) : new MessagesListAdapter2(getActivity());
	}

	@Override
	protected void refreshAfterResult() {
		requestReload();
	}

	@Override
	protected SipUri getContactUri() {
		// Built from contactAddress and getDomain, so the login is used when there is one.
		return SipUri.create(contactAddress, "", getDomain(), "");
	}

	@Override
	protected String getAddress() {
		// Starred (8) lists by the login extra: "load_all_starred" or the contact's logins.
		return threadType == 0 || threadType == 8 ? contactLogin : contactAddress;
	}

	@Override
	protected String getTitleText() {
		// One-to-one titles show the contact's display name looked up by contact key; other types
		// show contactAddress as is, and updateGroupInfo later replaces it with the group subject.
		if (threadType == 0) {
			return VippieApplication.getDisplayName(VippieApplication.getSipManager().getContactsSync().getContactKey(contactAddress));
		}
		return contactAddress;
	}

	@Override
	protected void onMessagesLoaded() {
		// Copies every loaded row in adapter order, so showUnseenMessages sees exactly what the
		// list holds before onListRefreshed runs.
		java.util.ArrayList<Message> shown = new java.util.ArrayList<Message>();
		for (int i = 0; i < messagesAdapter.getCount(); i++) {
			shown.add(messagesAdapter.getMessage(i));
		}
		showUnseenMessages(shown);
		onListRefreshed();
	}
}
