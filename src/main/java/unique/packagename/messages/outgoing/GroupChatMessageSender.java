/*
 * Sends outgoing messages to a group chat. Every send path ends in a single JSON request carrying
 * the group id, the sender's display name and the message body. Each path first sets
 * currentMessage. When the server reports a message as sent, the listener stores the returned
 * timestamp as that message's sort order and saves it. Plain messages are also saved locally
 * before the request goes out.
 */
package unique.packagename.messages.outgoing;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageStore;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.messages.AccountSession;
import unique.packagename.messages.MessageFactory;
import unique.packagename.messages.TildeEscaper;
import unique.packagename.messages.groupchat.GroupChatCallbacks;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.SendMessageRequest;
import unique.packagename.messages.model.AttachmentMessage;
import unique.packagename.messages.model.MessageData;
import unique.packagename.sip.GroupMessageType;

public final class GroupChatMessageSender extends BaseMessageSender {

	private GroupChatCallbacks groupChatListener = new GroupChatCallbacks() {

		@Override
		public void onIntResult(int errorCode) {
		}

		@Override
		public void onMessageSent(String timeStamp) {
			((GroupChatMessage) currentMessage).sortOrder = Long.valueOf(timeStamp);
			VippieApplication.getMessageDirectory().updateMessage(currentMessage);
		}

		@Override
		public void onError() {

		}

	};

	/**
	 * Built with the listener above, so the provider's replies reach onMessageSent.
	 */
	private GroupChatProvider groupChatManager = new GroupChatProvider(groupChatListener);

	public GroupChatMessageSender(SendContext context) {
		super(context);
	}

	@Override
	protected final void sendVCard(MessageData message) {

		final long timestamp = 0;
		String fileNameWithExt = ".vcf";
		// Type 5 tag with timestamp 0 and ".vcf", followed by the vCard's current file name; the
		// body is replaced with this tag so the group request carries it.
		String tagData = AttachmentManager.buildTag(timestamp, 5, fileNameWithExt, "")
		        + message.getFileName();
		message.setFileName(tagData);

		this.currentMessage = MessageFactory.createMessageWithoutSubject(message.sipUri.user, tagData,
		        message.sipUri.displayName, Message.newMessageId(), message.duration);
		sendGroupMessage(message);
	}

	@Override
	protected final void sendMessage(MessageData message) {
		String contentText;
		// Without a label, these mean no attachment and the tilde-escaped name becomes the
		// content.
		int attachmentType = -1;
		String attachmentRid = "";
		String fileName = message.getFileName();
		String escapedfileName = TildeEscaper.escape(fileName);
		contentText = escapedfileName;
		// A labelled message carries attachment data: its first attachment supplies type and rid,
		// and the unescaped file name is used as content.
		if (message.hasLabel()) {
			Attachment attachment = Attachment.parseFirst(message.label);
			attachmentType = attachment.type;
			attachmentRid = attachment.rid;
			contentText = fileName;
		}
		Message m = GroupChatMessage.createOutgoing(GroupMessageType.MESSAGE, Long.parseLong(message.sipUri.user), contentText,
		        Calendar.getInstance().getTime(), "", attachmentType, "", message.getFileName(), message.hasLabel());
		if (message.hasLabel()) {
			m.apiAttachmentId = attachmentRid;
		}
		MessageStore repository = VippieApplication.getMessageDirectory();
		m.setArchived(false);
		// Saved before the request, so the message exists locally even if the group send later
		// fails.
		repository.saveMessage(m, false);

		currentMessage = m;
		// The members get the text as stored, as the one-to-one route sends it.
		message.setFileName(contentText);
		sendGroupMessage(message);

	}

	@Override
	protected final void sendText(MessageData message) {

		currentMessage = MessageFactory.createMessageWithoutSubject(message.sipUri.user, message.getFileName(),
		        message.sipUri.displayName, Message.newMessageId(), 2);
		sendGroupMessage(message);
	}

	@Override
	protected final void sendAttachment(String rerference1, AttachmentMessage data, String result) {
		// The upload callback has already rewritten data's file name into the attachment tag, so
		// that tag becomes the group message body.
		sendGroupMessage(data);
	}

	private void sendGroupMessage(MessageData message) {

		GroupChatProvider groupChatManager = this.groupChatManager;
		String pstrGroupId = message.sipUri.user;
		// The literal "null" is sent as group id -1; any other value must parse as a long.
		long pintGroupId = pstrGroupId.equals("null") ? -1 : Long.parseLong(pstrGroupId);
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("id", pintGroupId);
			jsonData.put("dn", AccountSession.getDisplayName());
			jsonData.put("mb", message.getFileName());
			final SendMessageRequest sendMessageRequest = new SendMessageRequest(groupChatManager, jsonData);
			sendMessageRequest.execute();
		} catch (JSONException e) {
			Log2.verbose("GroupChatProvider sendGroupMessage Json error: ", e);
		}
	}

}
