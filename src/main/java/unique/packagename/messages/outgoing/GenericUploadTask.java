/*
 * Uploads a generic file attachment in the background and builds its outgoing message. Unlike the
 * image and audio tasks, it reads no timestamp from the file. The tag uses 0, type 6 and the
 * attachment's own extension and description, with the original file name appended. The whole
 * attachment object goes to the upload, and its reply is returned with the message id and
 * confirmation id.
 */
package unique.packagename.messages.outgoing;

import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;

/*
 * Generic attachment upload task
 */
public final class GenericUploadTask extends UploadTask
{
    @Override
    protected final String[] doInBackground(final String... objArray)
    {
        final String[] strArray = objArray;


        final String messageFileName = AttachmentManager.buildTag(0L, 6, this.attachment.extension,
                                                                  this.attachment.description) + this.attachment.fileInfo.getFileName();

        final Message message = this.buildMessage(messageFileName, strArray);
        resultMessage = message;
        final String s = VippieApplication.getSipManager().getAttachmentManager().uploadFile("", strArray[1], "", this.attachment);
        return new String [] { s, message.getMessageId(), message.confirmationId };
    }

    public GenericUploadTask(final int messageType, final SendCallback listener)
    {
        super(messageType, listener);
    }
}
