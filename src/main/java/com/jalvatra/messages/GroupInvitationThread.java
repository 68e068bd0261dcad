/*
 * Thread of group invitation messages that takes its group id from the newest message and names
 * itself through GroupChatManager. While the group's status is INVITED it shows an invitation
 * label. Otherwise it shows the group subject, or a generic group chat label when there is no
 * group or no subject.
 */
package com.jalvatra.messages;

import android.content.Context;

import com.northeastvoip.ocy.R;

import java.util.Vector;

import unique.packagename.messages.groupchat.GroupChatDefaults;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.util.StringUtils2;

public final class GroupInvitationThread extends MessageThread {

	public long groupId;

	public GroupInvitationThread(Vector<Message> invitations) {
		super(invitations, 2, ""); // the shown name comes from GroupChatInfo
		// just peek the last message to get the group id
		if (invitations != null && invitations.size() > 0) {
			// Every message must be a GroupChatMessage or this cast throws; a null or empty vector
			// gives groupId -1 instead.
			GroupChatMessage first = (GroupChatMessage) invitations
					.get(invitations.size() - 1);
			this.groupId = first.groupId;
		} else {
			this.groupId = -1L;
		}
	}

	@Override
	public final String getDisplayName(Context ctx) {
		String display = ctx.getString(R.string.msg_threads_invitation);

		if (GroupChatManager.getInstance().getStatus(this.groupId) != GroupChatDefaults.INVITED) {
			// override the address with the group name instead
			GroupChatInfo group = GroupChatManager.getInstance().getGroup(this.groupId);

			if (group != null && false == StringUtils2.isEmpty(group.subject)) {
				display = group.subject;
			} else {
				display = ctx
						.getString(R.string.msg_threads_group_chat);
			}
		}

		return display;
	}

}
