/*
 * Callbacks for group chat user actions: adding, removing, promoting and demoting members,
 * renaming or editing the subject, leaving, deleting or blocking the group, changing avatar or
 * wallpaper, and closing the drawer.
 */
package unique.packagename.messages.widget;

import unique.packagename.messages.groupchat.GroupChatMember;

public interface GroupChatListener {
	void onAddMemberClicked();

	void onLeaveGroup();

	void onRenameClicked();

	void onCloseDrawer();

	void onSubjectEdited(String subject);

	void onRemoveMember(GroupChatMember groupChatMember);

	void onDeleteGroup();

	void onAvatarClicked();

	void onBlockClicked();

	void onWallpaperChanged();

	void onMakeAdmin(GroupChatMember groupChatMember);

	void onRemoveAdmin(GroupChatMember groupChatMember);
}
