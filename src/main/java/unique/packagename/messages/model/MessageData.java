package unique.packagename.messages.model;

import android.content.Context;

import com.jalvatra.sip.SipUri;

/**
 * Plain holder of message fields shared by message models; the file name is the one field reached
 * through accessors.
 */
public class MessageData {

	protected String fileName;
	public SipUri sipUri;
	public String contentType;
	public String label = "";
	public int type;
	public int duration;
	public boolean flagged = false;
	public Context context;
	public String secondaryText = "";
	public String displayBody;
	public String path;
	
	
	public MessageData(String fileName, SipUri sipUri, int type, int status) {
		this.fileName = fileName;
		this.sipUri = sipUri;
		this.type = type;
		// The status argument is kept in duration.
		this.duration = status;
	}
	
	public MessageData(String fileName, SipUri sipUri, int type, int status, String contentType) {
		this(fileName, sipUri, type, status);
		this.contentType = contentType;
		// Only this constructor records a content type, and it also marks the data as flagged.
		flagged = true;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	
	
	/**
	 * Only an exactly empty label counts as no label; a null label reports true.
	 */
	public final boolean hasLabel() {
		if ("".equals(label)) {
			return false;
		} else {
			return true;
		}
	}
}
