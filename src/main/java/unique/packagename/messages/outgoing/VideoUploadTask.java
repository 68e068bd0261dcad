/*
 * Uploads a video as a multipart request. The chosen file is first copied into the attachments
 * storage folder under a fresh timestamp name ending in ".mp4". That timestamp goes into a type 1
 * tag for the outgoing message. The copy is posted as "datafile", with an optional JPEG thumbnail
 * as "thumbnail", plus the display name as parameter "r", to the resolved "/attachment" address.
 * If the copy fails, the task returns "-1", which the base class reports as an error.
 */
package unique.packagename.messages.outgoing;

import android.net.Uri;

import com.jalvatra.messages.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.Tuple;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

public final class VideoUploadTask extends UploadTask
{
    @Override
    protected final String[] doInBackground(final String... objArray)
    {
        // Naming the copy by a new timestamp makes its base name parseable below, whatever the
        // source file was called.
        final File resultObject = new File(StorageUtils.getStoragePath("attachments/"), AttachmentManager.createTimestamp() + ".mp4");
        final Uri uri = Uri.fromFile(resultObject);
        final boolean copyFile = AttachmentManager.copyFile(objArray[0], uri.getPath());
        if (copyFile)
        {
            // the base name of the copied file is its timestamp
        	final String fileName = AttachmentManager.getBaseName(uri.getPath());
            final long timestamp = Long.parseLong(fileName);
            final String messageFileName = AttachmentManager.buildTag(timestamp, 1, ".mp4", this.attachment.description);
            final Message message = buildMessage(messageFileName, objArray);
            resultMessage= message;
            final String filePath = uri.getPath();
            // The second task parameter, which the dispatcher fills with the display name.
            final String key = objArray[1];
        	final String thumb = StorageUtils.createThumbnail(filePath, "attVideoThumb");
        	
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("r", key));
            
            List<Tuple> tuples = new ArrayList<Tuple>(2);
            tuples.add(new Tuple(filePath, "video/mp4", "datafile"));
            // An empty thumbnail path means only the video part is sent.
            if(!StringUtils2.isEmpty(thumb))
            	tuples.add(new Tuple(thumb, "image/jpeg", "thumbnail"));
            
            String url = AvatarManager.sendMultipart(tuples, VippieApplication.getStartupHelper().resolveUrl("/attachment"),
    		        params, true, false);
            return new String [] { url, message.getMessageId(), message.confirmationId };
        }
        else
        {
            // Only two elements: the failure code and the second task parameter, which onError
            // reads at index 1.
            return new String [] { "-1", objArray[1] };
        }
    }

    public VideoUploadTask(final int messageType, final SendCallback listener)
    {
        super(messageType, listener);
    }
}
