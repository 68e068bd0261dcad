/*
 * Message data for a media attachment, including its file extension. The caption argument is
 * stored in url. The extension comes from the file name when one is given, and otherwise from the
 * message type.
 */
package unique.packagename.messages.model;

import com.jalvatra.sip.SipUri;

import unique.packagename.util.AttachmentInfo;

public final class AttachmentMessage
extends MessageData
{
	public String extension;
	public String url;
	public AttachmentInfo fileInfo;
	public String description;

	public AttachmentMessage(String attachId, String caption, SipUri sipUri, int type, int status)
	{
		super(attachId, sipUri, type, status);
		this.url = caption;
		setDefaultExtension();
	}
	
	public AttachmentMessage(String caption, SipUri sipUri, int type, int status)
	{
		super("", sipUri, type, status);
		this.url = caption;
		setDefaultExtension();
	}
	
	public AttachmentMessage(String caption, SipUri sipUri, int type, int status, AttachmentInfo fileInfo)
	{
		super("", sipUri, type, status);
		this.url = caption;
		if(fileInfo != null)
		{
			String fileName = fileInfo.fileName;
			// Uses the text from the last dot only when that dot comes after the first character.
			// clip.final.mp4 gives .mp4, while .hidden or a name with no dot falls back to the
			// type default.
			if(fileName.lastIndexOf(".") > 0)
				this.extension = fileName.substring(fileName.lastIndexOf("."));
			else
				setDefaultExtension();
			this.fileInfo = fileInfo;
		}
		else
			setDefaultExtension();
	}
	
	/**
	 * Image, video and audio get .jpg, .mp4 and .3gp; other types leave extension null.
	 */
	private void setDefaultExtension()
	{
		switch (type) {
		case MessageType.IMAGE:
			this.extension = ".jpg";
			break;
		case MessageType.VIDEO:
			this.extension = ".mp4";
			break;
		case MessageType.AUDIO:
			this.extension = ".3gp";
			break;
		default:
			break;
		}
	}
}
