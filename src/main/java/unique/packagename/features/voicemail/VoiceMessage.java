/*
 * Plain data holder for one voicemail entry, filled in by VoicemailParser. Fields start empty or
 * zero, so XML elements that are missing leave these defaults.
 */
package unique.packagename.features.voicemail;

public final class VoiceMessage {
	
	public static final int TYPE_NEW = 1;
	public static final int TYPE_HEARD = 2;
	public static final int TYPE_UNHEARD = 4;
	
	public String from = "";
	
	public String displayName = "";
	
	public String messageStart = "";
	
	public String id = "";
	
	public int duration = 0;
	
	/**
	 * Stays 0 until message_type is read; the manager treats 0 as unheard, and markAsRead changes
	 * it to 1 (TYPE_NEW).
	 */
	public int messageType = 0;
	
	final VoicemailParser parser;
	
	public VoiceMessage(final VoicemailParser parser) {
		this.parser = parser;
	}
	
	@Override
	public final String toString() {
		return "VoiceMessage [from=" + this.from + ", displayName="
				+ this.displayName + ", date=" + this.messageStart
				+ ", id=" + this.id + ", duration=" + this.duration
				+ ", type=" + this.messageType + "]";
	}	
	
}
