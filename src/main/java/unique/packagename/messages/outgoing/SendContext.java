package unique.packagename.messages.outgoing;

/**
 * Defines the context when sending the message.
 * 
 */
public interface SendContext {
}
