/*
 * Registers attachment row handlers by attachment type and turns each message into a view type id,
 * two per handler, one for each direction. With the vcard handler at index 0 and the file handler
 * at index 1, ids run from 0 to 3. Lookup by name always returns null.
 */
package unique.packagename.messages.widget;

import com.jalvatra.messages.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.attachment.AttachmentRegistry;
import unique.packagename.attachment.FileAttachment;
import unique.packagename.attachment.MessageRowBase;
import unique.packagename.attachment.VcardMessageView;

final class MessageViewTypes
		implements AttachmentRegistry {

	final static LinkedHashMap<Integer, MessageRowBase> handlersByType = new LinkedHashMap<>();

	/**
	 * Copied once from the map in insertion order, so each handler's index is fixed: vcard 0, file
	 * 1.
	 */
	final static List<MessageRowBase> handlerList;

	// Init typeIds
	static {
		handlersByType.put(5, new VcardMessageView());
		handlersByType.put(6, new FileAttachment());
		handlerList = new ArrayList<>(handlersByType.values());
	}

	MessageViewTypes() {
	}

	@Override
	public final LinkedHashMap<Integer, MessageRowBase> getRegisteredTypes() {
		return handlersByType;
	}

	@Override
	public final int count() {
		// two rows for every registered message type
		return handlersByType.size() * 2;
	}

	@Override
	public final MessageRowBase getTypeByName(String name) {
		return null;
	}

	@Override
	public final MessageRowBase getTypeForMessage(Message m) {
		// Messages whose attachment type is neither 5 nor 6, such as -1, get no handler.
		return handlersByType.get(m.attachmentType);
	}

	/**
	 * Incoming gets an even id and outgoing the next odd one: handler index 1 gives 2 and 3.
	 * Unregistered types give -1.
	 */
	@Override
	public final int getTypeIdForMessage(Message m) {
		MessageRowBase handler = this.getTypeForMessage(m);
		return (handler != null)
				? m.isOutgoing()
						? (handlerList.indexOf(handler) * 2) + 1
						: (handlerList.indexOf(handler) * 2)
				: -1;
	}
}
