/*
 * Adds nothing to LoginMessageRepository; subclasses supply the table, message type and prefix.
 */
package unique.packagename.messages;

public abstract class MessageRepository extends LoginMessageRepository {
}
