/*
 * Adds contact details to a group member. After copying the member's fields, it looks up an
 * account keyed by the member's display name and takes that account's id and name. When no account
 * matches, it uses -1 and the display name.
 */
package unique.packagename.messages.groupchat;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

public class GroupChatContact extends GroupChatMember
{
    public String displayName2;
    public long contactId;

    public GroupChatContact(GroupChatMember member)
    {
        super(member.memberLogin, member.displayName, member.timestamp, member.status, member.isAdmin);
        final Account2 acc = VippieApplication.getContactDirectory().findAccountByKey(displayName, true);
        if (acc != null && acc.id != -1)
        {
            contactId = acc.id;
            displayName2 = acc.name;
        }
        else
        {
            contactId = -1;
            displayName2 = displayName;
        }
    }
}
