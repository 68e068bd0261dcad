/*
 * Picks an outgoing sender by send option and delivers one message through it immediately. send
 * builds a VCard or group-chat sender around a new, empty send context. It then wraps that sender
 * and the message in a DeliveryTask and runs the task on the calling thread.
 */
package unique.packagename.messages;

import unique.packagename.messages.model.MessageData;
import unique.packagename.messages.outgoing.BaseMessageSender;
import unique.packagename.messages.outgoing.GroupChatMessageSender;
import unique.packagename.messages.outgoing.MessageSendOptions;
import unique.packagename.messages.outgoing.SendContext;
import unique.packagename.messages.outgoing.VCardMessageSender;

public final class MessageDispatcher
{
    DispatchCallback callback;

    public MessageDispatcher()
    {
    }

    public final void send(MessageData messageData, int messageSendOption)
    {
        BaseMessageSender messageSender;
        if (messageSendOption == MessageSendOptions.VCARD)
        {
            messageSender = new VCardMessageSender(createSendContext());
        }
        else if (messageSendOption == MessageSendOptions.GROUP_CHAT)
        {
            messageSender = new GroupChatMessageSender(createSendContext());
        }
        else
        {
            messageSender = null;
        }
        // run() is called directly rather than handed to another thread, so delivery completes
        // before send returns.
        new DeliveryTask(this, messageData, messageSender).run();
    }

    private SendContext createSendContext()
    {
        // Each sender gets its own anonymous SendContext that overrides nothing.
        return new SendContext()
        {

        };
    }

}
