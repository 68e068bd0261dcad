package unique.packagename.messages;

import unique.packagename.messages.model.MessageData;
import unique.packagename.messages.MessageSender;

final class DeliveryTask implements Runnable
{
    final MessageDispatcher dispatcher;
    private MessageData message;
    private MessageSender handler;

    public DeliveryTask(MessageDispatcher messageDispatcher, MessageData message, MessageSender handler)
    {
        this.dispatcher = messageDispatcher;
        this.message = message;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        // Assumes a non-null sender.
        handler.dispatch(message);
    }
}
