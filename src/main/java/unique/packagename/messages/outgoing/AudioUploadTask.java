/*
 * Uploads a recorded audio clip in the background and builds the outgoing message that announces
 * it. The message's tag uses attachment type 2, the ".3gp" extension and the attachment's
 * description. The upload reply is returned with the message id and confirmation id.
 */
package unique.packagename.messages.outgoing;

import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;

public final class AudioUploadTask extends UploadTask
{
    @Override
    protected final String[] doInBackground(final String... objArray)
    {
        // the base name of the local file is its timestamp
        final String fileName = AttachmentManager.getBaseName(objArray[0]);
        // A base name that is not a plain number throws NumberFormatException here, before
        // anything is uploaded.
        final long timestamp = Long.parseLong(fileName);
        final String messageFileName = AttachmentManager.buildTag(timestamp, 2, ".3gp", this.attachment.description);
        final Message message = buildMessage(messageFileName, objArray);
        // Must be set before returning, because notifyListener later hands resultMessage to
        // onSuccess.
        resultMessage = message;
        final String url = VippieApplication.getSipManager().getAttachmentManager().uploadFile(objArray[0], objArray[1], "audio/mpeg");
        return new String [] { url, message.getMessageId(), message.confirmationId };
    }

    public AudioUploadTask(final int messageType, final SendCallback listener)
    {
        super(messageType, listener);
    }
}
