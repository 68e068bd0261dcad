/*
 * Wraps one message and the sender chosen for it as a Runnable, whose run() passes the message to
 * that sender's dispatch method.
 */
package unique.packagename.messages;

import unique.packagename.messages.model.MessageData;
import unique.packagename.messages.outgoing.BaseMessageSender;

final class DeliveryTask implements Runnable
{
    final MessageDispatcher dispatcher;
    private MessageData message;
    private BaseMessageSender handler;

    public DeliveryTask(MessageDispatcher messageDispatcher, MessageData message, BaseMessageSender handler)
    {
        this.dispatcher = messageDispatcher;
        this.message = message;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        handler.dispatch(message);
    }
}
