package unique.packagename.features.voicemail;

import android.content.Context;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.callslog.CallLogImpl;
import unique.packagename.calling.CallActivity;

public final class VoicemailManager {

	private SipAccount sipAccount = null;

	public ArrayList<VoiceMessage> messages = new ArrayList<VoiceMessage>();
	public ArrayList<VoicemailListener> listeners = new ArrayList<VoicemailListener>();

	private static VoicemailManager instance = null;

	/**
	 * @return the instance
	 */
	public static VoicemailManager getInstance() {
		// This locks on CallLogImpl.class, not on this class. Any other code that locks the same
		// class object shares this monitor.
		synchronized (CallLogImpl.class) {
			if (VoicemailManager.instance == null) {
				VoicemailManager.instance = new VoicemailManager();
			}
		}
		return VoicemailManager.instance;
	}

	/*
	 * Constructor
	 */
	public VoicemailManager() {
		// The SIP account is captured once, so a later account change is not seen by this
		// instance.
		this.sipAccount = VippieApplication.getSipManager();		
	}
	
	/**
	 * Returns an ArrayList of new messages
	 * @param messages
	 */
	public static ArrayList<VoiceMessage> filterNew(final ArrayList<VoiceMessage> messages) {		
		ArrayList<VoiceMessage> messagesFiltered = new ArrayList<VoiceMessage>();
		for (int n = 0; n < messages.size(); n++) {
			// Type 0 counts as new here, along with TYPE_NEW.
			if (messages.get(n).messageType == 0
					|| messages.get(n).messageType == VoiceMessage.TYPE_NEW) {
				messagesFiltered.add(messages.get(n));
			}
		}
		return messagesFiltered;
	}
	
	/**
	 * Return list of VoiceMessages by caller id
	 * 
	 * @param id
	 * @return
	 */
	public final ArrayList<VoiceMessage> findByCaller(final String id) {
		final ArrayList<VoiceMessage> matchingnewmessages = new ArrayList<VoiceMessage>();
		final int messageLength = this.messages.size();
		for (int n = 0; n < messageLength; n++) {
			if (id.equals(this.messages.get(n).displayName)) {
				matchingnewmessages.add(this.messages.get(n));
			}
		}
		return matchingnewmessages;
	}

	/**
	 * Return number of new messages
	 */
	public final int countNew() {
		int matches = 0;
		final int messageLength = this.messages.size();
		for (int n = 0; n < messageLength; n++) {
			if (this.messages.get(n).messageType == VoiceMessage.TYPE_NEW) {
				matches++;
			}
		}
		return matches;
	}

	/**
	 * Return number of heard messages
	 */
	public final int countHeard() {
		int matches = 0;
		final int messageLength = this.messages.size();
		for (int n = 0; n < messageLength; n++) {
			if (this.messages.get(n).messageType == VoiceMessage.TYPE_HEARD) {
				matches++;
			}
		}
		return matches;
	}

	/**
	 * Return number of unheard messages
	 */
	public final int countUnheard() {
		int matches = 0;
		final int messageLength = this.messages.size();
		for (int n = 0; n < messageLength; n++) {
			// Unheard is counted as type 0, not as TYPE_UNHEARD.
			if (this.messages.get(n).messageType == 0) {
				matches++;
			}
		}
		return matches;
	}

	/**
	 * Internally set message type by message id
	 * 
	 * @param id
	 * @param type
	 */
	private void setMessageType(final String id, final int type) {
		final int messageLength = this.messages.size();
		for (int n = 0; n < messageLength; n++) {
			// Only the first message with this id is changed.
			if (this.messages.get(n).id.equals(id)) {
				this.messages.get(n).messageType = type;
				this.notifyListeners();
				return;
			}
		}
	}

	/**
	 * Delete message from server and local array
	 * @param id
	 */
	public final void deleteMessage(final String id) {		
		try {
			final int id_i = Integer.parseInt(id);
			// The server delete runs before the local removal. If it throws, the local list is
			// left as it was. A non-numeric id throws in parseInt and only logs a warning.
			this.sipAccount.deleteVoicemail(id_i);
			final int messagesCount = this.messages.size();
			for (int n = 0; n < messagesCount; n++) {
				if (this.messages.get(n).id.equals(id)) {
					// The loop stops right after remove, so the shifted indexes and the stale
					// count are never used.
					this.messages.remove(n);
					this.notifyListeners();
					break;
				}
			}
		} catch (Exception e) {
			Log2.warning("Error deleting voicemail ", e);
		}
	}

	/**
	 * Call voicemail service, play message and mark it as heard
	 * 
	 * @param c
	 * @param id
	 */
	public final void callVoicemail(final Context c, final String id) {
		final String avmsNumber = "950msg";		
		// For example, id "17" dials "950msg17".
		final String voicemailnumber = avmsNumber + id;
		CallActivity.startCall(c,
				new SipUri(voicemailnumber, c
						.getString(R.string.call_voicemail_displayname)),
				false);
		// The message is marked heard as soon as the call is started, whatever the outcome of the
		// call.
		this.setMessageType(id, VoiceMessage.TYPE_HEARD);
	}

	/**
	 * Parse XML update string, update the types of known messages, add
	 * missing messages to the array of messages, notify listeners and
	 * pass the messages to markAsRead.
	 * 
	 * @param str input data
	 */
	public final void updateFromXml(final String str) {
		// An update with no closing voicemail_message tag is ignored.
		if (str.contains("</voicemail_message>") == false) {
			return;
		}
		String match = "<voicemail_messages>";
		final int idx = str.indexOf(match);
		String extracted = "";
		// If the tag is missing, extracted stays empty and parsing fails.
		if (idx >= 0) {
			extracted = str.substring(idx);
			Log2.info();
		}
		final VoicemailParser vp = new VoicemailParser();
		if (vp.parseMessages(extracted)) {
			final ArrayList<VoiceMessage> toAdd = new ArrayList<VoiceMessage>();
			final ArrayList<VoiceMessage> messagesToBeAdded = vp.messages;
			for (int n = 0; n < this.messages.size(); n++) {
				for (int m = messagesToBeAdded.size() - 1; m >= 0; m--) {
					if (messagesToBeAdded.get(m).id
							.equals(this.messages.get(n).id)) {
						this.messages.get(n).messageType = messagesToBeAdded
								.get(m).messageType;
						messagesToBeAdded.remove(m);
					}
				}
			}
			// The type changes on known messages alone trigger no notification. Only new additions
			// notify and mark as read.
			if (messagesToBeAdded.size() > 0) {
				this.messages.addAll(messagesToBeAdded);
				this.notifyListeners();
				// This marks the whole list, not just the new additions.
				this.markAsRead(this.messages);
				Log2.debug();				
			}
		}
	}

	/**
	 * Report messages of type 0 to the server, set them to type 1 and count them
	 * 
	 * @return int number of changed messages
	 */
	public final int markAsRead(final ArrayList<VoiceMessage> messages) {
		// actual messages to be synced with user's voicemail box on the server
		// side
		synchronized (messages) {
			int count = 0;
			for (VoiceMessage m : messages) {
				// Only type 0 messages are reported. A failed server call is logged, and the
				// message is still set to type 1 locally and counted.
				if (m.messageType == 0) {
					final String id = m.id;
					// A non-numeric id throws NumberFormatException out of this method.
					final int id_i = Integer.parseInt(id);
					try {
						this.sipAccount.markVoicemailHeard(id_i);
					} catch (SipException e) {
						Log2.error();
					}
					// setMessageType looks the id up in the manager's own list, so messages passed
					// in from a filtered copy must share ids with it.
					this.setMessageType(id, 1);
					count++;
				}
			}
			return count;
		}
	}

	/*
	 * Notify all registered view listeners
	 */
	private void notifyListeners() {
		Log2.debug();
		// Listeners run on the calling thread in the order they were registered.
		for (int idx = 0; idx < this.listeners.size(); idx++) {
			this.listeners.get(idx).onChanged();
		}
	}

}
