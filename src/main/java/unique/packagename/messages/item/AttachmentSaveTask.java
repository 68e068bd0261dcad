/*
 * Downloads an audio attachment off the main thread and refreshes the chat list once the file is
 * present. The parameters are three strings in order: attachment id, extension and file name. The
 * file name is passed through to onPostExecute, which checks attachments/ for it and notifies the
 * owner's adapter so the rows rebind and find the file.
 */
package unique.packagename.messages.item;

import android.os.AsyncTask;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.util.StorageUtils;

final class AttachmentSaveTask extends AsyncTask
{

    final AudioAttachmentRow owner;

    private AttachmentSaveTask(AudioAttachmentRow row)
    {
        super();
        owner = row;
    }

    AttachmentSaveTask(AudioAttachmentRow row, byte byte0)
    {
        this(row);
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        String args[] = (String[])params;
        AttachmentManager manager = VippieApplication.getSipManager().getAttachmentManager();
        VippieApplication.getSettings().load();
        manager.downloadAttachment(args[0], args[1]);
        return args[2];
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        String name = (String)obj;
        super.onPostExecute(null);
        if ((new File(StorageUtils.getStoragePath("attachments/"), name)).exists())
        {
            owner.rowContext.adapter.notifyDataSetChanged();
        }
    }
}
