/*
 * Base for group chat notice texts: getText returns what a subclass's buildText produces.
 * Subclasses use the application context captured at construction. They also use name helpers that
 * search GroupChatManager's member list for a chat.
 */
package unique.packagename.messages.notification;

import android.content.Context;

import unique.packagename.VippieApplication;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupChatManager;

public abstract class NotificationText
{
    protected Context context;

    public NotificationText()
    {
        context = VippieApplication.getContext();
    }

    public final String getText()
    {
        return buildText();
    }

    protected String buildText()
    {
        return "";
    }

    protected static String[] resolveNames(String[] memberIds, long groupChatId)
    {
        // Keeps the input order and length, one name per id.
        String names[] = new String[memberIds.length];
        for (int i = 0; i < memberIds.length; i++)
        {
            names[i] = resolveName(memberIds[i], groupChatId);
        }
        return names;
    }

    // Returns an empty name when the member is not part of the group.
    protected static String resolveName(String memberId, long groupChatId)
    {
        String memberName = "";

        for (GroupChatMember gcm : GroupChatManager.getInstance().getMembers(groupChatId))
        {
            // The loop does not stop at a match, so the last member with this login wins; its
            // displayName2 is the contact name, or else the display name.
            memberName = memberId.equals(gcm.memberLogin) ? new GroupChatContact(gcm).displayName2 : memberName;
        }

        return memberName;
    }
}
