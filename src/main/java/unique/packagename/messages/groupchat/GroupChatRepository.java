/*
 * Contract for local group chat storage, implemented by GroupChatManager: saving or deleting a
 * group, reading its row, status and members, and registering GroupChatListener objects for
 * updates.
 */
package unique.packagename.messages.groupchat;

import java.util.List;

public interface GroupChatRepository {
    void addListener(GroupChatListener groupChatListener);

    void removeListener(GroupChatListener groupChatListener);

    void saveGroup(long chatId, GroupChatInfo groupChatInfo);

    void setStatus(long chatId, int status);

    void deleteGroup(long chatId);

    GroupChatInfo getGroup(long chatId);

    int getStatus(long chatId);

    List<GroupChatMember> getMembers(long chatId);
}
