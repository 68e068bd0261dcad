/*
 * Fetches an incoming image attachment on a background thread for an ImageMessageItem. Then, on
 * the main thread, it registers the saved file with the media scanner and refreshes the row's list
 * adapter so the row is bound again with the local image.
 */
package unique.packagename.messages.item;

import android.os.AsyncTask;

import com.jalvatra.log.Log2;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.messages.widget.MessagesListAdapter2;
import unique.packagename.util.StorageUtils;
import org.apache.commons.lang.StringUtils;

final class ImageDownloadTask extends AsyncTask<String, Void, Object> {

    final ImageMessageItem item;

    ImageDownloadTask(ImageMessageItem item) {
        this.item = item;
    }

    @Override
    protected Object doInBackground(String... params) {
        new StringBuilder("ImageAtt run download id: ").append(params[0]);
        Log2.debug();
        // params must be, in order: attachment id, two numbers parsed with Integer.parseInt, the
        // local file name and the extension; ImageMessageItem passes "0" for both numbers.
        String destFilePath = VippieApplication.getSipManager().getAttachmentManager()
                .downloadImage(VippieApplication.getSettings().getUsername(),
                        params[0], // rid
                        Integer.parseInt(params[1]),
                        Integer.parseInt(params[2]),
                        params[4] // extension
                );
        // file name on success, otherwise the empty result
        return !StringUtils.isEmpty(destFilePath) ? params[3] : destFilePath;
    }

    @Override
    protected void onPostExecute(Object result) {
        String fileName = (String) result;
        super.onPostExecute(null);
        if (!StringUtils.isEmpty(fileName)) {
            File dest = new File(StorageUtils.getStoragePath("attachments/"),
                    fileName);
            // Only a file found in the attachments folder leads to the scan and refresh; otherwise
            // the row is left as it is.
            if (dest.exists()) {
                MessagesListAdapter2.scanMediaFile(item.rowContext.activity, dest,
                        "image/jpg");
                item.rowContext.adapter.notifyDataSetChanged();
                return;
            }
        } else {
            Log2.error();
        }
    }
}
