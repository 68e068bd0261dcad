/*
 * Shows a group chat invitation and handles the join or decline answer.
 * setNotificationContentFromIntent stores the inviter and the group id, then asks
 * GroupChatProvider for the group. Its onGroupLoaded callback saves the group, marks it INVITED
 * and fills in the invite text. Join and decline send a request under the current account's name
 * and show a progress bar. The callbacks hide the bar, set the status to JOINED or LEFT and notify
 * the TickListener. groupId is shared by the intent handler, the click handlers and every
 * callback, so it must hold a numeric string before any of them runs. The static openGroupInvite
 * posts a system notification from the same extras without using the view.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;
import unique.packagename.messages.AccountSession;
import unique.packagename.messages.groupchat.GroupChatCallbacks;
import unique.packagename.messages.groupchat.GroupChatDefaults;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.Notifications;

public class PushGroupChatInviteContent extends NotificationContent {

	private ProgressBar progressBar;
	private TextView inviteText;
	private ImageView inviterAvatar;
	private LinearLayout declineButton;
	private LinearLayout joinButton;

	private String sipAddress;
	private String inviterName;
	/**
	 * Decimal string taken from the "gid" extra; each callback and click parses it, and a null or
	 * non-numeric value throws NumberFormatException.
	 */
	String groupId;
	private String groupName;

	TickListener listener;
	/**
	 * The provider answers through these callbacks. Errors and plain int results only hide the
	 * progress bar and leave the stored status unchanged.
	 */
	GroupChatProvider groupProvider = new GroupChatProvider(new GroupChatCallbacks() {
		@Override
		public void onError() {
			setProgressVisible(false);
		}

		@Override
		public void onIntResult(int value) {
			setProgressVisible(false);
		}

		@Override
		public void onGroupLoaded(GroupChatInfo groupInfo) {
			// The group is saved before its status is set to INVITED, and only then shown, so the
			// status applies to a stored group.
			final long chatId = Long.valueOf(groupId);
			GroupChatManager.getInstance().saveGroup(chatId, groupInfo);
			GroupChatManager.getInstance().setStatus(chatId, GroupChatDefaults.INVITED);
			setInviteContent(groupInfo);
		}

		@Override
		public void onGroupJoined() {
			final long chatId = Long.valueOf(groupId);
			setProgressVisible(false);
			GroupChatManager.getInstance().setStatus(chatId, GroupChatDefaults.JOINED);
			// The listener gets the parsed chat id, so setListener must have been called before a
			// join reply arrives.
			listener.onTick(chatId);
		}

		@Override
		public void onMemberLeft(String groupName) {
			final long chatId = Long.valueOf(groupId);
			setProgressVisible(false);
			GroupChatManager.getInstance().setStatus(chatId, GroupChatDefaults.LEFT);
			// A completed decline is reported through onStart, with no chat id.
			listener.onStart();
		}
	});

	public PushGroupChatInviteContent(Context context) {
		super(context);
	}

	public PushGroupChatInviteContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushGroupChatInviteContent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		progressBar = (ProgressBar) findViewById(R.id.push_invite_progress);
		inviteText = (TextView) findViewById(R.id.groupchat_text_invite_user);
		inviterAvatar = (ImageView) findViewById(R.id.invite_avatar);
		declineButton = (LinearLayout) findViewById(R.id.push_invite_decline);
		joinButton = (LinearLayout) findViewById(R.id.push_invite_join);

		declineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves under the current account's display name, not the inviter's.
				groupProvider.leaveGroup(Long.parseLong(groupId), AccountSession.getDisplayName());
				setProgressVisible(true);
			}
		});
		joinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				groupProvider.joinGroup(Long.parseLong(groupId), AccountSession.getDisplayName());
				setProgressVisible(true);
			}
		});

		// The progress bar stays hidden until a join or decline request is sent.
		setProgressVisible(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// setInviteContent and setProgressVisible check these fields for null, so a provider reply
		// that arrives after detach updates the stored data but not the views.
		progressBar = null;
		inviteText = null;
		inviterAvatar = null;
		declineButton = null;
		joinButton = null;
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_invite_content;
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		sipAddress = intent.getStringExtra("cl");
		inviterName = getInviterNumber(intent);

		final String gid = intent.getStringExtra("gid");
		// groupId is set before the request is made so that the callbacks can read it.
		groupId = gid;
		final long chatId = Long.parseLong(gid);
		groupProvider.getGroup(chatId);
	}

	@NonNull
	private static String getInviterNumber(Intent intent) {
		final String rawNumber = intent.getStringExtra("cdn");
		// A missing "cdn" extra becomes an empty string, so the number conversion never gets null.
		final String number = rawNumber != null ? rawNumber : "";
		return SipContactsSync.toInternationalNumber(number);
	}

	public static void openGroupInvite(Intent intent) {
		final String sipAddress = intent.getStringExtra("cl");
		final String gid = intent.getStringExtra("gid");
		final String number = getInviterNumber(intent);

		// The last argument is false, the same as in
		// PushGrupChatMessageContent.openGroupChatMessage.
		Notifications.showGroupInvitationNotification(
				VippieApplication.getContext(),
				number,
				gid,
				sipAddress,
				false
		);
	}

	final void setInviteContent(GroupChatInfo groupInfo) {
		final String inviterDisplayName = VippieApplication.getDisplayName(inviterName);

		// The subject is kept even when the view is already detached and the method returns early.
		groupName = groupInfo.subject;
		if (inviteText == null) {
			return;
		}

		// The member count goes in as the third format argument; for example, a group with 3
		// members fills it with "3".
		final int size = groupInfo.members.size();
		final Context context = getContext();
		final String inviteContentFormat = context.getString(R.string.gc_invitation_info);
		final String inviteContent = String.format(inviteContentFormat, inviterDisplayName, groupName, String.valueOf(size));
		inviteText.setText(inviteContent);

		loadAvatar(inviterAvatar, inviterName);
	}

	private void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	public void setListener(TickListener listener){
		this.listener = listener;
	}
}
