/*
 * Downloads an attachment to the path FileAttachment already set on the message, under a progress
 * dialog, and then opens it. onPreExecute shows the dialog on the UI thread, and doInBackground
 * passes the attachment's remote id as url to the attachment manager's downloadToFile.
 * onPostExecute dismisses the dialog and, only if the file now exists, saves the message's path to
 * the message directory and opens the file.
 */
package unique.packagename.attachment;

import android.content.Context;
import android.os.AsyncTask;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.util.GlobalDialog;
import unique.packagename.util.ProgressDialogProvider;

final class FileDownloadTask extends AsyncTask<Void, Void, Void> {
	final FileAttachment owner;
	private Context context;
	private String url;
	private ProgressDialogProvider progressDialog = null;
	private Message message;
	private String mimeType;

	@Override
	protected final Void doInBackground(final Void... none) {
		// Relies on message.path being set before execute; the result is judged only by whether
		// that file exists afterwards.
		VippieApplication.getSipManager().getAttachmentManager().downloadToFile(url, message.path);
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// A missing file skips both saving the message and opening it.
		final File file = new File(message.path);
		if (file.exists()) {
			VippieApplication.getMessageDirectory().updateMessage(message);
			FileAttachment.openFile(context, mimeType, message.path);
		}
	}

	public FileDownloadTask(FileAttachment owner, Context context, String url, Message m, String mimeType) {
		super();
		this.owner = owner;
		this.context = context;
		this.url = url;
		this.message = m;
		this.mimeType = mimeType;
	}

	@Override
	protected final void onPreExecute() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialogProvider(R.string.messages_attachment_download_progress);
			GlobalDialog.showDialog(progressDialog);
		}
	}
}
