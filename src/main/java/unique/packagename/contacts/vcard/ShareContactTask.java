/*
 * Uploads a contact photo as a JPEG attachment in the background while a progress dialog is shown.
 * It must be executed with the file path and the receiver name, in that order. The resulting
 * attachment id goes to the listener that ContactShareFragment passes in.
 */
package unique.packagename.contacts.vcard;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;
import unique.packagename.messages.outgoing.SendCallback;
import unique.packagename.messages.outgoing.UploadTask;
import unique.packagename.util.GlobalDialog;
import unique.packagename.util.ProgressDialogProvider;

public final class ShareContactTask extends UploadTask
{
	final ContactShareFragment fragment;
	/** Progress dialog shown during photo upload. */
	private ProgressDialogProvider progressDialog = null;

	public ShareContactTask(ContactShareFragment fragment, final SendCallback listener)
	{
		super(-1, listener);
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute()
	{
		// The dialog is created and shown only once per task.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialogProvider(R.string.send_contact_progress);
			GlobalDialog.showDialog(progressDialog);
		}
	}

	@Override
	protected final String[] doInBackground(String... params)
	{
		// Returns a one-element array holding the id of the uploaded attachment.
		String attachmentId = VippieApplication.getSipManager().getAttachmentManager().uploadFile(params[0], params[1], "image/jpeg");
		return new String[] {
			attachmentId
		};
	}

	@Override
	public final void onPostExecute(String[] result)
	{
		notifyListener(result);
	}

	@Override
	public final void notifyListener(String[] result)
	{
		// The result is passed to the superclass before the progress dialog is dismissed.
		super.notifyListener(result);
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
}
