/*
 * Background thread that uploads one WAV file as a multipart request to the greeting endpoint. It
 * reports UPLOAD_SUCCESS or UPLOAD_FAILURE through the GreetingManager, so the listener runs on
 * this worker thread.
 */
package unique.packagename.features.voicemail.greeting;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.Tuple;

public final class UploadGreetingThread extends Thread {
	
	final GreetingManager manager;
	final File file;
	
	/**
	 * Constructor
	 * 
	 * @param manager
	 * @param file
	 */
	public UploadGreetingThread(final GreetingManager manager, final File file) {
		super();
		this.manager = manager;
		this.file = file;
	}
	
	@Override
	public void run() {
		final GreetingManager manager = this.manager;
		final File file = this.file;
		final List<Tuple> files = new ArrayList<Tuple>(1);		
		// A single tuple holds the file's absolute path, the audio/wav type and the datafile
		// label.
		files.add(new Tuple(file.getAbsolutePath(),
		        "audio/wav", "datafile"));
		final String result =
				AvatarManager.sendMultipart(files,
                        VippieApplication.getStartupHelper().resolveUrl(
                                "/voicemail/greeting"),
                        new ArrayList<NameValuePair>(), true, false);
		
		// The result of sendMultipart is compared as text, so only the exact string "200" counts
		// as success.
		if (result.equals("200")) {
			manager.notifyStatus(GreetingStatus.UPLOAD_SUCCESS);
		} else {
			manager.notifyStatus(GreetingStatus.UPLOAD_FAILURE);
		}
	}

}
