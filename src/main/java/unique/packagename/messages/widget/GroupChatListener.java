package unique.packagename.messages.widget;

import unique.packagename.messages.groupchat.GroupChatMember;

/**
 * Callbacks for group chat drawer actions, both on the whole group and on a single member.
 */
public interface GroupChatListener {
	void onCancel();

	void onLeaveGroup();

	void onRenameClicked();

	void onPhotoClicked();

	void onAddMember(String name);

	void onMemberClicked(GroupChatMember groupChatMember);

	void onInviteClicked();

	void onMuteClicked();

	void onBlockClicked();

	void onDeleteClicked();

	void onMakeAdmin(GroupChatMember groupChatMember);

	void onKickMember(GroupChatMember groupChatMember);
}
