/*
 * Maps a message or a type name to the MessageRowBase that renders it, gives a numeric type id,
 * and exposes all registered types in insertion order.
 */
package unique.packagename.attachment;

import com.jalvatra.messages.Message;

import java.util.LinkedHashMap;

public interface AttachmentRegistry {
	public int count();
	
	public MessageRowBase getTypeForMessage(Message message);

	public MessageRowBase getTypeByName(String type);

	public int getTypeIdForMessage(Message message);

	public LinkedHashMap<Integer, MessageRowBase> getRegisteredTypes();
	
}
