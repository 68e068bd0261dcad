package unique.packagename.messages.outgoing;

import unique.packagename.messages.model.MessageData;

/**
 * Interface to dispatch messages for sending.
 * 
 *
 */
public interface MessageDispatcher {
	/**
	 * Dispatch message for further processing.
	 * 
	 * @param message
	 *            message with basic information
	 */
	public void dispatch(MessageData message);
}
