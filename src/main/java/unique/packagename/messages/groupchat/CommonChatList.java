/*
 * A named ArrayList of CommonChat, passed as a parcelable list intent extra.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;

public class CommonChatList extends ArrayList<CommonChat>
{
}
