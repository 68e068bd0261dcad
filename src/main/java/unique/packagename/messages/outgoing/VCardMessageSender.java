/*
 * Sends outgoing messages one-to-one over SIP. A vCard becomes a plain-text SIP message whose body
 * is the confirmation id followed by a type 5 vCard tag. Plain, text and attachment messages are
 * handed to RequestType helpers. Attachment messages first get the confirmation id from the upload
 * prefixed to their file name.
 */
package unique.packagename.messages.outgoing;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.messages.MessageFactory;
import unique.packagename.messages.RequestType;
import unique.packagename.messages.model.AttachmentMessage;
import unique.packagename.messages.model.MessageData;

public final class VCardMessageSender extends BaseMessageSender {
	public VCardMessageSender(SendContext context){
		super(context);
	}

	@Override
	protected final void sendVCard(MessageData message) { 
        
        // Only AttachmentMessage instances work here; any other MessageData throws
        // ClassCastException.
        AttachmentMessage data = (AttachmentMessage) message;
        final long timestamp = 0;
        String fileNameWithExt = ".vcf";
        String tagData = AttachmentManager.buildTag(timestamp, 5, fileNameWithExt,"") + data.getFileName();
        
        final Message messageDc= MessageFactory.createMessageWithoutSubject(data.sipUri.user,
				tagData, data.sipUri.displayName, Message.newMessageId(), message.duration);
        Log2.debug();
        // A null message from the factory ends the send without any SIP traffic.
        if (messageDc == null) {
            return;
        }
        String baseMessageId= messageDc.confirmationId;
		final SipMessage sipText = new SipMessage("text/plain", RequestType.toLoginUri(data.sipUri),
				messageDc.getMessageId(), baseMessageId+tagData);//sip content is the same tag data
		VippieApplication.getSipManager().getMessagesManager().sendMessage(data.context, sipText, "-1");
	}
	
	@Override
	protected final void sendMessage(MessageData message) {
		// Flagged messages take the resend path, all others are sent as new.
		if (message.flagged) {
			RequestType.resendMessage(message);
		} else {
			RequestType.sendNewMessage(message);
		}
	};

	@Override
	protected final void sendText(MessageData message) {
		RequestType.sendQueuedMessage(message);
	}

	@Override
	protected final void sendAttachment(String rerference1,
			AttachmentMessage data, String result) {
		// result is the upload task's confirmation id and rerference1 its message id, so the body
		// has the same confirmation-id-then-tag layout as a vCard.
		data.setFileName(result+data.getFileName());
		SipUri destinationSipUri = data.sipUri;
		RequestType.sendSipMessage(data.context, data.getFileName(), rerference1, destinationSipUri);
	};
}
