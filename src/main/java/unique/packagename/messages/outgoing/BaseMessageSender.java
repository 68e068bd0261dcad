/*
 * Routes an outgoing message by its type. Image, video, audio and generic attachments go through a
 * background upload task. On success, that task's callback sends the attachment message through
 * the subclass and records the server's attachment id. Plain messages, text messages and vCards go
 * straight to the abstract send methods that a subclass implements. currentMessage is shared
 * state: the upload callback and the subclasses set it while sending.
 */
package unique.packagename.messages.outgoing;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.messages.model.AttachmentMessage;
import unique.packagename.messages.model.MessageData;
import static unique.packagename.messages.model.MessageType.*;

/**
 * Dispatches messages to the upload tasks and to the concrete senders.
 *
 */
public abstract class BaseMessageSender implements MessageDispatcher {
	/**
	 * Last message handed to sending; a subclass may read it when a later reply arrives.
	 */
	protected Message currentMessage;
	protected SendContext context;
	
	public BaseMessageSender(SendContext context){
		this.context = context;
	}

	@Override
	public final void dispatch(MessageData message) {
		switch (message.type) {

		// Message with attachment
		// attachment types: 0 image, 1 video, 2 audio, 6 generic attachment
		case IMAGE:
			dispatchToTask(message, 0);
			break;
		case VIDEO:
			dispatchToTask(message, 1);
			break;
		case AUDIO:
			dispatchToTask(message, 2);
			break;
		case ATTACHMENT:
			dispatchToTask(message, 6);
			break;

		// -------------------------------------
		case MESSAGE:
			sendMessage(message);
			break;

		case TEXT:
			sendText(message);
			break;

		case VCARD:
			sendVCard(message);
			break;

		// Any other type is ignored: nothing is sent and no callback runs.
		default:
			break;
		}

	}

	private void dispatchToTask(MessageData message, final int messageType) {
		final AttachmentMessage data = (AttachmentMessage) message;
		
		UploadTask task = null;

		// Closes over data and messageType, so the server reply is turned into a tag of the same
		// attachment type that was dispatched.
		SendCallback callback = new SendCallback(){
			public final void onSuccess(final String [] result, final Message message)
			{
				//task was successful
				Log2.debug();
				currentMessage = message;
				String fileInfo = data.fileInfo != null ? data.fileInfo.getFileName() : "";
			    	
				//adding timestamp from server response
				long timeStamp = Long.parseLong(result[0]);
				data.setFileName(AttachmentManager.buildTag(timeStamp,messageType, data.extension,
				        data.description, fileInfo));
				//sending actual attachment message
			    sendAttachment(result[1], data, result[2]);
			    MessageStore repository = VippieApplication.getMessageDirectory();
		        // Keeps the raw upload reply on the stored message as its attachment id.
		        message.apiAttachmentId= result[0];
		        repository.updateMessage(message);
			}

			public final void onError(final String [] result)
			{
				//task unsuccessful
				Log2.debug();
				MessageStore m = VippieApplication.getMessageDirectory();
				// Marks the message whose id sits at index 1 of the result as not confirmed.
				m.setConfirmed(result[1], false);
			}
		};

		// The numeric type picks the task class; the message's duration becomes the task's
		// messageType, which buildMessage forwards to the message factory.
		switch (messageType)
		{
			case 0:
				task = new ImageUploadTask(message.duration, callback);
				break;
			case 1:
				task = new VideoUploadTask(message.duration, callback);
				break;
			case 2:
				task = new AudioUploadTask(message.duration, callback);
				break;
			case 6:
				task = new GenericUploadTask(message.duration, callback);
				break;
			default:
				break;
		}

		task.setAttachment(data);
		final SipUri destinationSipUri = message.sipUri;
		String displayName = destinationSipUri.displayName.replace(",", ";");
		// The task parameters are file url, display name and user, at indices 0, 1 and 2;
		// buildMessage reads the recipient from index 2.
		task.execute(data.url,  displayName, destinationSipUri.user);
		
	}
	
	protected abstract void sendVCard(MessageData messageData);
	protected abstract void sendMessage(MessageData messageData);
	protected abstract void sendText(MessageData messageData);
	protected abstract void sendAttachment(String rerference1, AttachmentMessage data,  String result);
}
