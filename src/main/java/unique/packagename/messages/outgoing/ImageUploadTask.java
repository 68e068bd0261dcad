/*
 * Uploads a JPEG image in the background and builds the outgoing message that announces it. The
 * local file's base name is parsed as a timestamp and tagged as attachment type 0 with ".jpg" and
 * the description. The upload reply is returned together with the message's id and confirmation
 * id.
 */
package unique.packagename.messages.outgoing;

import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;

public final class ImageUploadTask extends UploadTask
{
    @Override
    protected final String[] doInBackground(final String... objArray)
    {
        // the base name of the local file is its timestamp
        final String fileName = AttachmentManager.getBaseName(objArray[0]);
        // A non-numeric base name throws NumberFormatException and stops the task before upload.
        final long timestamp = Long.parseLong(fileName);
        final String messageFileName = AttachmentManager.buildTag(timestamp, 0, ".jpg", this.attachment.description);
        final Message message = this.buildMessage(messageFileName, objArray);
        resultMessage= message;
        final String url = VippieApplication.getSipManager().getAttachmentManager().uploadFile(objArray[0], objArray[1], "image/jpeg");
        return new String [] { url, message.getMessageId(), message.confirmationId };
    }

    public ImageUploadTask(final int messageType, final SendCallback listener)
    {
        super(messageType, listener);
    }
}
