/*
 * Base for background attachment uploads. The caller sets the attachment, then executes the task
 * with file path, display name and recipient. The subclass builds the message, stores it in
 * resultMessage and returns the upload result. On completion, the listener receives success or
 * error depending on that result.
 */
package unique.packagename.messages.outgoing;

import android.os.AsyncTask;

import com.jalvatra.messages.Message;

import unique.packagename.messages.MessageFactory;
import unique.packagename.messages.model.AttachmentMessage;

public abstract class UploadTask extends AsyncTask<String, Void, String[]>
{
    protected AttachmentMessage attachment;
    protected SendCallback listener;
    protected int messageType;
    protected Message resultMessage;

    protected final Message buildMessage(final String fileName, final String ... data)
    {
        final String recipient = data[2];
        // Index 0 is the file, index 1 the display name and index 2 the recipient; a call with
        // fewer than three parameters throws.
        return MessageFactory.createMessage(recipient, fileName, data[1], data[0], Message.newMessageId(), this.messageType);
    }

    @Override
    public void onPostExecute(final String[] array)
    {
        this.notifyListener(array);
    }

    /**
     * Must be called before execute, since each doInBackground reads attachment fields.
     */
    public final void setAttachment(final AttachmentMessage data)
    {
    	this.attachment = data;
    }

    public UploadTask(final int messageType, final SendCallback listener)
    {
        this.messageType = messageType;
        this.listener = listener;
    }

    public void notifyListener(String [] result){
        super.onPostExecute(null);
        // results of up to three characters, such as "-1", are error codes
        if (result[0].length() > 3) {
        	listener.onSuccess(result, resultMessage);
        } else {
        	listener.onError(result);
        }
    }
}
