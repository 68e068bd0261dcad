/*
 * Sends outgoing chat messages as SIP requests. sendNewMessage saves a new message and then, like
 * resendMessage, passes it through sendMessageWithPrefix, which rebuilds the id tag and calls
 * sendSipMessage; sendQueuedMessage builds its own request. sendSipMessage readdresses the target
 * with toLoginUri, wraps the text in CPIM when the message type setting is 1, and hands the
 * request to the messages manager. The sending methods are static synchronized, so they run one at
 * a time on the class lock.
 */
package unique.packagename.messages;

import android.content.Context;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;
import com.jalvatra.sip.XsdDateFormatter;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.messages.model.MessageData;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.StringUtils2;

public final class RequestType {

	/**
	 * Returns false without sending when the message is null or only whitespace once its id tag is
	 * stripped. For hosts not starting with "int", the tag is rebuilt with createIdTag in front of
	 * the text, and the text is tilde-escaped first unless encode is true; "int" hosts get the
	 * bare text. The host checked is the caller's, before sendSipMessage rewrites it through
	 * toLoginUri.
	 */
	private synchronized static boolean sendMessageWithPrefix(Context context, String message, String messageId, SipUri target, boolean encode) {
		boolean result = false;
		if (message != null && !Message.stripIdTag(message).trim().equals("")) {
			String messageIdTag = Message.extractIdTag(message);
			String strippedMessage = Message.stripIdTag(message);
			String messageToBeSent;

			if (!target.host.startsWith("int")) {
				if (!encode) {
					strippedMessage = TildeEscaper.escape(strippedMessage);
				}
				messageToBeSent = Message.createIdTag(messageIdTag) + strippedMessage;
			} else {
				messageToBeSent = strippedMessage;
			}
			result = sendSipMessage(context, messageToBeSent, messageId, target);
		}
		return result;
	}

    /**
     * Message type 1 wraps the body in CPIM: To, From, DateTime and content-type headers, then
     * a blank line, then the text. Any other type sends the text as plain text. Returns whatever
     * sendRequest reports.
     */
    public synchronized static boolean sendSipMessage(Context context, String message, String messageId, SipUri target) {
        SipMessage sipRequest;
        target = toLoginUri(target);
        // with message type 1 the text is wrapped in a CPIM envelope
	    if (VippieApplication.getSettings().getMessageType() == 1) {
            Log2.debug();

            SipUri localUri = VippieApplication.getSettings().getLocalUri();

            XsdDateFormatter dateFormatter =  new XsdDateFormatter();

            Date now = Calendar.getInstance().getTime();
            String cpimHdrFields="";
            String cpimMsg;

            if (target != null) {
                cpimHdrFields = "To: " + target.getUriString() + "\r\n";
            }

            if (localUri != null) {
                cpimHdrFields += "From: " + localUri.getUriString() + "\r\n";
            }

            if (now != null) {
                String nowXsdDateTime;
                char[] nowXsdDateTimeHuh;

                nowXsdDateTime = dateFormatter.dateFormat.format(now);
                // Indices 10 and 19 of the formatted date are overwritten with 'T' and 'Z', so the
                // formatter's output must be at least 20 characters long or
                // ArrayIndexOutOfBoundsException is thrown.
                nowXsdDateTimeHuh = new char[nowXsdDateTime.length()];

                nowXsdDateTime.getChars(0,nowXsdDateTime.length(), nowXsdDateTimeHuh,0);
                nowXsdDateTimeHuh[10] = 'T';
                nowXsdDateTimeHuh[19] = 'Z';

                /* now append the date */
                cpimHdrFields += "DateTime: " + new String(nowXsdDateTimeHuh) + "\r\n";
            }
            cpimHdrFields += "content-type: text/plain\r\n";

            /* add an empty line */
            cpimHdrFields += "\r\n";

            cpimMsg = cpimHdrFields + message;

            sipRequest = new SipMessage("message/cpim", target, messageId, cpimMsg);
        } else {
            Log2.debug();
            sipRequest = new SipMessage("text/plain", target, messageId, message);
        }
		return VippieApplication.getSipManager().getMessagesManager().sendMessage(context, sipRequest, "-1");
	}

	/**
	 * A chat target carries the number (user) and the login (display name): MESSAGE and INFO go to
	 * sip:login@server, as the receipts do; with no login, to the number at its server, as the SMS
	 * action's number-based uri.
	 */
	public static SipUri toLoginUri(SipUri target) {
		String user = StringUtils2.isEmpty(target.displayName) ? SipContactsSync.normalizeNumber(target.user) : target.displayName;
		// The server is looked up from whichever value was chosen, so a login is also passed to
		// getServerForNumber; the target must be non-null because its fields are read first.
		return SipUri.create(user, SipServersManager.getServerForNumber(user), "", "");
	}

	/**
	 * Sends under a fresh message id and returns false if MessageFactory yields no message. The
	 * body is confirmationId followed by the file name, always as text/plain, so the CPIM
	 * wrapping, tag rebuilding and escaping of the other paths are not applied.
	 */
	public synchronized static boolean sendQueuedMessage(MessageData data) {
		SipUri target = data.sipUri;
		String from = target.user;
		String fileName = data.getFileName();
		String requestId = Message.newMessageId();
        Message msg = MessageFactory.createMessageWithoutSubject(from, fileName, target.displayName, requestId, data.duration);
        if (msg != null && data.path != null) {
            // A forwarded attachment keeps its local file and its current attachment id.
            msg.path = data.path;
            msg.displayBody = data.displayBody;
            VippieApplication.getMessageDirectory().updateMessage(msg);
        }
        Log2.debug();

        if (msg == null) {
            return false;
        }
        SipMessage sipRequest = new SipMessage("text/plain", toLoginUri(target), msg.getMessageId(), msg.confirmationId + data.getFileName());

		return VippieApplication.getSipManager().getMessagesManager().sendMessage(data.context, sipRequest, "-1");
	}
	/**
	 * The message is saved before sending, so it stays stored even if the send fails or throws, in
	 * which case false is returned. Plain text is stored escaped and sent raw with encode false;
	 * with a label, the first attachment supplies type and rid, and both the stored text and the
	 * sent label stay unescaped.
	 */
	public synchronized static boolean sendNewMessage(MessageData data) {
        boolean result = false;
		String text = data.getFileName();
        String requestId = Message.newMessageId();

		int type = -1;
		String attachmentId = "";
		Calendar now = Calendar.getInstance();

		Date sortDate = now.getTime();

        String encodedText = TildeEscaper.escape(text);;

        if (data.hasLabel()) {
			Attachment attachment = Attachment.parseFirst(data.label);

			type = attachment.type;
			attachmentId = attachment.rid;
			encodedText = text;
		}

		Message msg = AndroidMessage.create(data.sipUri.user, data.sipUri.displayName, encodedText, sortDate, data.secondaryText, type, requestId, text, data.hasLabel());

		if (data.hasLabel()) {
			msg.apiAttachmentId = attachmentId;
		}

		MessageStore messageDirectory = VippieApplication.getMessageDirectory();
		msg.setArchived(false);
        messageDirectory.saveMessage(msg, true);

		String.format("Sending message to: %s", data.sipUri);
		Log2.verbose();
		try {
			String label = data.hasLabel() ? data.label : data.getFileName();
			String messageToBeSent = msg.confirmationId + label;
			result = sendMessageWithPrefix(data.context, messageToBeSent, msg.getMessageId(), data.sipUri, data.hasLabel());
			String.format("SIP message sent: %b", result);
			Log2.verbose();
		} catch (Exception e) {
			("Error while sending message: " + e).toCharArray();
			Log2.warning();
		}
		return result;
	}

	/**
	 * Sends the text with encode true, so the id tag is rebuilt but the text is not escaped again;
	 * nothing is saved to the store, and any exception yields false.
	 */
	public synchronized static boolean resendMessage(MessageData data) {
		SipUri target = data.sipUri;
		boolean result = false;
		String.format("Resending message to: %s", target.user);
		Log2.verbose();
		try {
			String messageToBeSent = data.getFileName();
			result = sendMessageWithPrefix(data.context, messageToBeSent, data.contentType, target, true);
			String.format("SIP message sent: %b", result);
			Log2.verbose();
		} catch (Exception e) {
			("Error while resending message: " + e).toCharArray();
			Log2.warning();
		}
		return result;
	}
}
