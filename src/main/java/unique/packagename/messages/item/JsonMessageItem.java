/*
 * Represents a row for a JSON-described file attachment. The constructor parses
 * attachment.remainder into an AttachmentInfo, whose file name becomes the summary, and getFile
 * resolves the message's stored path to a local file. The layout and binding hooks do nothing
 * here, and row type 6 matches the factory's attachment case 6.
 */
package unique.packagename.messages.item;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.util.AttachmentInfo;
import unique.packagename.util.StorageUtils;

public final class JsonMessageItem extends AttachmentRow {

    private AttachmentInfo attachmentInfo;

    protected JsonMessageItem(Message message, ChatContext rowContext) {
        super(message, rowContext);

        // A malformed JSON remainder is only logged; attachmentInfo stays null and getSummary then
        // returns an empty string.
        try {
            JSONObject json = new JSONObject(attachment.remainder);
            attachmentInfo = new AttachmentInfo(json);
        } catch (JSONException e) {
            Log2.info(e);
        }
    }

    @Override
    public final String getSummary() {
        return attachmentInfo != null ? attachmentInfo.fileName : "";
    }

    @Override
    public final File getFile() {
        // Null for a null or empty path rather than a File pointing at the working directory. The
        // path is an absolute path or a file/content uri (a sent document), as FileAttachment opens it.
        if (TextUtils.isEmpty(message.path)) {
            return null;
        }
        // A path that exists on disk is used as it is; otherwise it is parsed as a URI and
        // resolved through StorageUtils.getPath, and an empty result falls back to the raw path.
        String realPath = new File(message.path).exists() ? message.path
                : StorageUtils.getPath(VippieApplication.getContext(), Uri.parse(message.path));
        return new File(TextUtils.isEmpty(realPath) ? message.path : realPath);
    }

    @Override
    public final void setPlaceholder(ImageView attachmentImage) {
        // intentionally empty
    }

    @Override
    public final int getRowType() {
        return 6;
    }

    @Override
    public final void configureLayout(View view) {
    }

    @Override
    public final void adjustLayout(MessageViewHolder holder) {
    }

    @Override
    public final void bindHolder(MessageViewHolder holder) {

    }

    @Override
    public final void togglePlayback() {

    }

    @Override
    public final int getAvatarOffset() {
        return 0;
    }
}
