/*
 * Connects the messaging layer to SipService: outgoing SIP messages and INFO requests go out
 * through its static calls, and incoming traffic arrives as broadcasts handled by
 * MessagesReceiver. dispatchMessage sorts each incoming message by kind. A message may be stored
 * as a group chat message, applied to group state, or treated as a delivery or read receipt.
 * Otherwise it is saved as a one-to-one message and confirmed back to its sender with a confirm
 * tag. INFO bodies are trimmed to their XML part and fanned out to registered SipMessageListeners.
 * Send-status broadcasts mark stored messages confirmed or not.
 */
package unique.packagename.sip;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.MessageDispatcher;
import com.jalvatra.sip.SipEvent;
import com.jalvatra.sip.SipManagerBase;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.AvatarRequestType;
import unique.packagename.messages.AndroidMessage;
import unique.packagename.messages.TypingManager;
import unique.packagename.messages.groupchat.ConfMessageRequest;
import unique.packagename.messages.groupchat.GroupChatCallbacks;
import unique.packagename.messages.groupchat.GroupChatDefaults;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.notification.EmptyNotification;
import unique.packagename.messages.notification.GroupDeletedNotification;
import unique.packagename.messages.notification.GroupMemberJoinedNotification;
import unique.packagename.messages.notification.GroupMemberLeftNotification;
import unique.packagename.messages.notification.GroupMembersAddedNotification;
import unique.packagename.messages.notification.GroupMembersDeletedNotification;
import unique.packagename.messages.notification.GroupSubjectNotification;
import unique.packagename.messages.notification.NotificationText;
import unique.packagename.service.SipService;
import unique.packagename.settings.SettingsManagerImpl;
import unique.packagename.sip.exception.SipServerException;
import unique.packagename.util.Notifications;

/**
 * Sends SIP messages and SIP info, and handles incoming messages by saving them
 * to the message store and sending confirmations.
 */
public final class SipMessagesManager extends SipManagerBase {

	/**
	 * A copy-on-write set: onSipInfo iterates a snapshot, so listeners may add or remove
	 * themselves during a callback, and adding the same listener twice keeps a single entry.
	 */
	private final CopyOnWriteArraySet<SipMessageListener> listeners = new CopyOnWriteArraySet<SipMessageListener>();
	
	private TypingManager messageHandler;

	/**
	 * The TypingManager is handed to the base class as its message handler and also kept in the
	 * field.
	 */
	protected SipMessagesManager() {
	    messageHandler = new TypingManager();
	    setMessageHandler(messageHandler);
	}

	@Override
	public final void addListener(SipMessageListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(SipMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Delivers the same uri and body to every listener registered at the moment iteration starts.
	 */
	@Override
	public final void onSipInfo(SipUri uri, String body){
		for(SipMessageListener l : listeners){
			l.onSipInfo(uri, body);
		}

	}

	/**
	 * Returns the part of a raw INFO body from the first <?xml up to and including the first
	 * </info> after it, or the empty string, which the receiver treats as nothing to deliver. For
	 * "hdr<?xml v?><info>x</info>tail" start is 3 and the result is "<?xml v?><info>x</info>".
	 */
	public static String extractSipInfo(String rawBody) {
		try {
			int start = rawBody.indexOf("<?xml");
			// end is the index just past the closing tag, because the tag's length is added to the
			// index where the tag starts.
			int end = rawBody.indexOf("</info>", start) + "</info>".length();

			if (start >= 0 && end > 0) {
				return rawBody.substring(start, end);
			}
		}
		catch (Exception e) {
			// Any exception here, including one from a null rawBody, is logged and yields the
			// empty string.
			Log2.warning("SipMessagesManager: error parsing sipinfo: " + rawBody, e );
		}
		return "";
	}


	/**
	 * Sends SIP info.
	 */
	@Override
	public final boolean sendInfo(String body, String contentType, SipUri to) {

		boolean sentOk = false;

		try {
			// The body gets a trailing CRLF; success only means SipService.sendInfo returned
			// without throwing, and any exception is logged and reported as false.
			SipService.sendInfo(body + "\r\n", to, contentType, null);
			sentOk = true;
			Log2.debug();
		} 
		catch (Exception e) {
			Log2.info(e);
		}

		return sentOk;
	}

	@Override
	public final boolean sendMessage(Context ctx, SipMessage am, String callId) {

		boolean sentOk = false;

		try {
			SipUri to = am.uri;

			SipContactsSync contactsSync = VippieApplication.getSipManager().getContactsSync();
			String number = to.user;

			// A recipient blocked by the URI's user part never reaches SipService. The dialog
			// appears only when a Context is given, and the SipServerException thrown afterwards
			// is caught below, so the method returns false.
			if(VippieApplication.getSipManager().getContactsSync().isBlocked(number)){
				//show message if ctx set
				if(ctx != null){
					DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {

						SipContactsSync cs;

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

						public DialogInterface.OnClickListener setContext(SipContactsSync cs){
							this.cs = cs;
							return this;
						}
					}.setContext(contactsSync);

					new AlertDialog.Builder(ctx)
					.setTitle(R.string.blocked_messages_title)
					.setMessage(ctx.getString(R.string.blocked_messages_body))
					.setPositiveButton(ctx.getString(R.string.button_ok),
							cl).show();
				}
				throw new SipServerException("Action to " +  number +" blocked");
			}


			// callId is passed straight to SipService; the confirmations built in this class pass
			// "-1".
			boolean sent = SipService.sendMessage(am.body, to, am.contentType, am.messageId, callId);
			Log2.debug();

			// Both sends must succeed; the base class's sendMessage runs only when the SipService
			// send returned true.
			if (sent && super.sendMessage(ctx, am, callId)) {
				sentOk = true;
			}

		} 
		catch (Exception e) {
			// Any failure, including the blocked case, is logged and leaves sentOk false.
			Log2.info(e);
		}

		return sentOk;
	}

	// Handle incoming messages
	@Override
	protected final void dispatchMessage(SipMessage am) {
	    // Every kind ends with super.dispatchMessage below, so the handling in this switch always
	    // happens before the base class sees the message.
	    switch (ChatMessageType.getTypeOfMessage(am)) {
	        case GROUPCHAT_MSG: {
	            // GroupChatMessageParser splits the body into type, group id, message id, text and
	            // members; the parser type picks the branch.
	            final GroupChatMessageParser parser = new GroupChatMessageParser(am.body);
	            switch(parser.type){
	                case MESSAGE: {
	                    // The id tag is stripped before the text is stored and before the first
	                    // attachment is parsed from it.
	                    String body = Message.stripIdTag(parser.text);
	                    Attachment attachment = Attachment.parseFirst(body);
	                    MessageStore db = VippieApplication.getMessageDirectory();
	                    // Without a sender user part nothing is stored or notified, but the
	                    // receipt below is still sent.
	                    if (am.uri.user != null) {
                            // parser.messageId must be a decimal long; Long.valueOf throws on
                            // anything else.
                            Message message = GroupChatMessage.createReceived(parser.type, parser.groupId,
                                    am.uri.displayName, am.uri.user, body, am.timestamp, 
                                    attachment.type, am.body, Long.valueOf(parser.messageId));
                            
                            db.saveMessage(message, false);
                            
                            // a message that is still registered is not notified again
                            ArrayList<String> registeredNames = VippieApplication.getRegisteredNames();
                            if (registeredNames != null && registeredNames.contains(am.messageId)) {
                                Log2.info();
                                // Removing the id means a later message with the same id is
                                // notified normally.
                                VippieApplication.removeRegisteredName(am.messageId);
                            }
                            else {
                                Notifications.showGroupMessageNotification(VippieApplication.getContext(), am.uri.user, am.uri.displayName, body, String.valueOf(parser.groupId));
                            }
	                    }
	                    // A receipt carrying the group id, the AccountSession display name and the
	                    // message id is sent through ConfMessageRequest; only JSON errors are
	                    // caught, and the provider's onError does nothing.
	                    GroupChatProvider provider = new GroupChatProvider(
	                            new GroupChatCallbacks() {
	                                @Override
	                                public void onError() {
	                                }
	                            });
	                    long groupId = parser.groupId;
	                    String deviceName = unique.packagename.messages.AccountSession.getDisplayName();
	                    long messageId = Long.valueOf(parser.messageId);
	                    JSONObject jsonObject = new JSONObject();
	                    try {
	                        jsonObject.put("id", groupId);
	                        jsonObject.put("dn", deviceName);
	                        jsonObject.put("mid", messageId);
	                        new ConfMessageRequest(provider, jsonObject).execute();
	                    }
	                    catch(JSONException e){
	                        Log2.verbose("GroupChatProvider confirmMessage Json error: ", e);
	                    }
	                    break;
	                }
	                // Receipt for a stored group message: the message looked up by numeric id is
	                // archived and starred, and an unknown id is ignored.
	                case NOTIFICATION_CONFIRM_MESSAGE: {
                        MessageStore store = VippieApplication.getMessageDirectory();
                        Message message = store.getMessage(Long.valueOf(parser.messageId));
                        if (message != null) {
                            message.setArchived(true);
                            message.markStarred();
                            store.updateMessage(message);
                        }
                        break;
	                }
	                // Read notices do the same as the confirm case and also mark the message
	                // confirmed.
	                case NOTIFICATION_READ_MESSAGE: {
                        MessageStore readStore = VippieApplication.getMessageDirectory();
                        Message readMessage = readStore.getMessage(Long.valueOf(parser.messageId));
                        if (readMessage != null) {
                            readMessage.setArchived(true);
                            readMessage.markStarred();
                            readMessage.markConfirmed();
                            readStore.updateMessage(readMessage);
                        }
                        break;
	                }
                    // Every other type is a group change: the current group is fetched through
                    // GroupChatProvider, and all local updates happen in the callbacks rather than
                    // in this switch.
                    default: {
                        GroupChatProvider provider = new GroupChatProvider(
                                new GroupChatCallbacks() {
                                    @Override
                                    public void onGroupLoaded(GroupChatInfo group) {
                                        long groupId = parser.groupId;
                                        GroupChatInfo existingGroup = GroupChatManager.getInstance().getGroup(groupId);
                                        GroupChatInfo newGroup;
                                        // The loaded subject, owner, timestamp and members are
                                        // kept with the local status. If the group is unknown or
                                        // marked deleted, the loaded group is saved as it is
                                        // instead. So a locally active group stays active, while a
                                        // previously deleted one takes the loaded status.
                                        if (existingGroup != null && existingGroup.status != GroupChatDefaults.STATUS_DELETED) {
                                            newGroup = new GroupChatInfo(group.subject, group.owner, group.timestamp, group.members, existingGroup.status, groupId);
                                        }
                                        else {
                                        	newGroup = group;
                                        }
                                        GroupChatManager.getInstance().saveGroup(groupId, newGroup);
                                        // Saving comes first so that sendNotification reads the
                                        // merged status when it handles a new group.
                                        sendNotification();
                                        // Only a new group triggers this broadcast, which carries
                                        // the group id and its owner.
                                        if (parser.type == GroupMessageType.NOTIFICATION_NEW_GROUP) {
                                            long chatId = parser.groupId;
                                            String creator = newGroup.owner;
                                            Intent intent = new Intent("groupChat.newGroupEvent");
                                            intent.putExtra("groupChat.id", chatId);
                                            intent.putExtra("groupChat.owner", creator);
                                            VippieApplication.getContext().sendBroadcast(intent);
                                        }
                                    }
                                    @Override
                                    public void onError() {}
                                    @Override
                                    public void onIntResult(int statusCode) {
                                        // the group no longer exists on the server
                                        if (statusCode == 444) {
                                            // The group is marked deleted, and sendNotification
                                            // still runs to store the notice.
                                            GroupChatManager.getInstance().setStatus(parser.groupId, GroupChatDefaults.STATUS_DELETED);
                                            sendNotification();
                                        }
                                    }
                                    // Builds the text for the notice type and updates group status
                                    // for new and deleted groups. It then stores the notice as a
                                    // received group message with attachment type -1 and message
                                    // id 0.
                                    private void sendNotification() {
                                        NotificationText text;
                                        // get notification object
                                        switch (parser.type) {
                                        case NOTIFICATION_NEW_MEMEBER:
                                            text = new GroupMembersAddedNotification(parser.members, parser.groupId);
                                            break;
                                        case NOTIFICATION_JOIN_GROUP:
                                            text = new GroupMemberJoinedNotification(am.uri.user, parser.groupId);
                                            break;
                                        case NOTIFICATION_LEAVE_GROUP:
                                            text = new GroupMemberLeftNotification(am.uri.user, parser.groupId);
                                            break;
                                        case NOTIFICATION_DELETE_MEMBER:
                                            text = new GroupMembersDeletedNotification(parser.members, parser.groupId);
                                            break;
                                        case NOTIFICATION_SUBJECT_CHANGE:
                                            text = new GroupSubjectNotification();
                                            break;
                                        case NOTIFICATION_NEW_GROUP:
                                            text = new EmptyNotification();
                                            break;
                                        case NOTIFICATION_DELETE_GROUP:
                                            text = new GroupDeletedNotification();
                                            break;
                                        default:
                                            text = null;
                                            break;
                                        } 
                                        String messageText = text.getText();
                                        MessageStore db = VippieApplication.getMessageDirectory();
                                        if (am.uri.user != null) {
                                            if (parser.type == GroupMessageType.NOTIFICATION_NEW_GROUP) {
                                                // An invitation is shown only when the group is
                                                // neither pending nor deleted, and its status is
                                                // then set to active.
                                                int status = GroupChatManager.getInstance().getStatus(parser.groupId);
                                                if (status != GroupChatDefaults.STATUS_PENDING  && status != GroupChatDefaults.STATUS_DELETED) {
                                                    GroupChatManager.getInstance().setStatus(parser.groupId, GroupChatDefaults.STATUS_ACTIVE);
                                                    Notifications.showGroupInvitationNotification(VippieApplication.getContext(), am.uri.displayName, String.valueOf(parser.groupId), am.uri.user, true);    
                                                }
                                            }
                                            if (parser.type == GroupMessageType.NOTIFICATION_DELETE_GROUP) {
                                                GroupChatManager.getInstance().setStatus(parser.groupId, GroupChatDefaults.STATUS_DELETED);
                                            }
                                            final Message message = GroupChatMessage.createReceived(parser.type, parser.groupId,
                                                    am.uri.displayName, am.uri.user, messageText, am.timestamp, -1, am.body, 0L);
                                            // Avatar change for group chat
                                            if (parser.type == GroupMessageType.NOTIFICATION_SUBJECT_CHANGE) {
                                                // A subject change also refreshes the group avatar.
                                                // A separate thread calls ensureRunning on the sip
                                                // manager, downloads the avatar, and only then saves
                                                // the notice.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        VippieApplication.getSipManager().ensureRunning();
                                                        AvatarManager.downloadAvatar(Long.toString(parser.groupId), AvatarRequestType.GROUP);
                                                        VippieApplication.getMessageDirectory().saveMessage(message, false);
                                                    }
                                                }).start();
                                            } else {
                                                db.saveMessage(message, false);
                                            }
                                        }
                                }
                            });
                        // The lookup starts here; group state changes only once one of the
                        // callbacks above is called.
                        provider.getGroup(parser.groupId);
                        break;
                    }
	            }
	            break;
	        }
	        // A delivery receipt: the id inside the confirm tag is rebuilt into an id tag and
	        // markRead is called with it; a body without a confirm tag is ignored.
	        case CONFIRMATION_MSG: {
	            MessageStore db = VippieApplication.getMessageDirectory();
	            // Save confirmation
	            String id1 = Message.extractConfirmTag(am.body);
	            if (!"".equals(id1)) {
                    Log2.info();
                    db.markRead(Message.createIdTag(id1));
	            }
	            break;
	        }
	        // A read receipt removes the stored entry keyed by the rebuilt id tag; an empty id is
	        // ignored.
	        case READ_MSG: {
	            MessageStore db = VippieApplication.getMessageDirectory();
	            // Save read confirmation
	            String id2 = Message.extractReadTag(am.body);
	            if (!"".equals(id2)) {
	                Log2.info();
	                db.removeByKey(Message.createIdTag(id2));
	            }
	            break;
	        }
	        // Plain and unrecognised messages are both treated as one-to-one text.
	        case NORMAL_MSG:
	        case UNKNOWN_TYPE: {
	            MessageStore db = VippieApplication.getMessageDirectory();
	            
	            String body = Message.stripIdTag(am.body);
	            Attachment attachment = Attachment.parseFirst(body);

	            // The message is stored only when the sender has a display name. That name is
	            // passed through toInternationalNumber, and the user part and the unstripped body
	            // are stored alongside.
	            if (am.uri.displayName != null) {
	                db.saveMessage(AndroidMessage.createIncoming(
	                        SipContactsSync.toInternationalNumber(am.uri.displayName), am.uri.user, body, am.timestamp, AttachmentManager.getAttachmentType(attachment), am.body), false);
	                // a message that is still registered is not notified again
	                ArrayList<String> registeredNames = VippieApplication.getRegisteredNames();
	                if (registeredNames != null && registeredNames.contains(am.messageId)) {
	                    Log2.info();
	                    VippieApplication.removeRegisteredName(am.messageId);
	                }
	                else {
	                    Notifications.showMessageAlert(VippieApplication.getContext(), am.uri.displayName, body, am.uri.user);
	                }
	            }

	            // Send confirm message to confirm
	            String id = Message.extractIdTag(am.body);
	            // A receipt goes back only when the incoming body has an id tag. The id is wrapped
	            // in a confirm tag and sent as text/plain to the sender's user, on the server
	            // SipServersManager picks for that number.
	            if (!"".equals(id)) {

	                String idTag = Message.createConfirmTag(id);
	                String login = am.uri.user;

	                if (!"".equals(login)) {
	                    SipUri uri = SipUri.create(login, SipServersManager.getServerForNumber(login), "", "");
	                    SipMessage sipMessage = new SipMessage("text/plain",
	                            uri, null, idTag);
	                    new StringBuilder("Sip messages manager: confirming incoming sms for: ").append(uri.user);
	                    Log2.info();
	                    // A null Context means no dialog if the sender is blocked, and the send
	                    // result is not checked.
	                    sendMessage(null, sipMessage, "-1");
	                } else {
	                    new StringBuilder("Sip messages manager: problem confirming incoming sms for: ").append(am.uri);
	                    Log2.error();
	                }
	            }
	            break;
	        }
	    }
	    super.dispatchMessage(am);
	}

	/**
	 * Sends a read tag for a stored message back to its login. Returns false when the raw body has
	 * no id tag, when the login is empty, or when sending fails.
	 */
	@Override
	public final boolean confirmRead(Message message) {
	    boolean sentOk = false;
	    String id = Message.extractIdTag(message.rawBody);
	    if (!"".equals(id)) {
	        String idTag = Message.createReadTag(id);
	        String login = message.login;
	        if (!"".equals(login)) {
	            SipUri uri = SipUri.create(login, SipServersManager.getServerForNumber(login), "", "");
	            SipMessage sipMessage = new SipMessage("text/plain", uri, null, idTag);
	            new StringBuilder("Sip messages manager: confirming read incoming sms for: ").append(uri.user);
	            Log2.info();
	            sentOk = sendMessage(null, sipMessage, "-1");
	        }
	        else {
	            new StringBuilder("Sip messages manager: problem confirming read incoming sms for: ").append(message);
	            Log2.error();
	        }
	    }
	    return sentOk;
	}

	/**
	 * These overrides only delegate to the base class; being final, they fix that behaviour for
	 * this class.
	 */
	@Override
	protected final void processMessage(SipMessage am, String callId) {
	    super.processMessage(am, callId);
	}

	@Override
	protected final void handleEvent(SipEvent event) {
	    super.handleEvent(event);
	}

	@Override
	protected final void reset() {
	    super.reset();
	}

	/**
	 * release does nothing, so the listeners set and the TypingManager stay in place.
	 */
	@Override
	public final void release() {}

	/**
	 * Handles three broadcast actions from the SIP layer; each is tested separately, and an intent
	 * can match only one because it has a single action.
	 */
	public static class MessagesReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.northeastvoip.ocy.MESSAGE_RECEIVED".equals(action)) {

	            String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
	            String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
	            String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
	            String messageId = intent.getStringExtra("EXTRA_MESSAGE_ID");
	            String msg = "form=" + from + " content-type: " + contentType + " body: " + body + " messageId=" + messageId;
	            Log2.info();

	            // A missing body is logged and dropped. Otherwise the message goes to
	            // MessageDispatcher with the sip manager, and the same body is then passed to the
	            // voicemail object's updateFromXml.
	            if (body != null) {
	                SipMessage sipMessage = new SipMessage(contentType,
	                        SipUri.parse(from), messageId, body);

	                MessageDispatcher.dispatch(VippieApplication.getSipManager(), sipMessage);

	                // Incoming message could also be a voicemail
	                VippieApplication.getVoicemail().updateFromXml(body);

	            } else {
	                Log2.error();
	            }
	        }

	        if ("com.northeastvoip.ocy.MESSAGE_SEND_STATUS".equals(action)) {
	            intent.getStringExtra("EXTRA_MESSAGE_TO");
	            String confirmationId = intent.getStringExtra("EXTRA_MESSAGE_CONFIRMATION_ID");
	            // A missing status defaults to -1 and counts as failure; only 200 to 299 marks the
	            // message confirmed, so 202 gives true while 404 or -1 give false.
	            int status = intent.getIntExtra("EXTRA_STATUS", -1);

	            MessageStore store = VippieApplication.getMessageDirectory();
	            if (status < 200 || status >= 300) {
	                // Failed
	                store.setConfirmed(confirmationId, false);
	                Log2.debug();
	            } else {
	                store.setConfirmed(confirmationId, true);
	                Log2.debug();
	            }
	        }

	        if ("com.northeastvoip.ocy.SIP_INFO_MSG".equals(action)) {
	            String rawBody = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
	            SipUri uri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
	            // Only the XML part of the INFO body is forwarded; when none is found, nothing
	            // reaches the listeners.
	            String body = SipMessagesManager.extractSipInfo(rawBody);

	            if(!"".equals(body)){
	                SipMessagesManager sipMessagesManager = VippieApplication.getSipManager().getMessagesManager();
	                sipMessagesManager.onSipInfo(uri, body);
	            }
	        }
	    }
	}
}
