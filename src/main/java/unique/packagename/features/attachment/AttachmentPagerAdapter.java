/*
 * Supplies the swipeable preview pages for a list of attachments. Each page is built fresh from
 * the entry at its position: a video preview when the type is 1, and a crop-capable image page
 * otherwise. Every item reports POSITION_NONE, so after the caller edits the list it passed in and
 * calls notifyDataSetChanged, all pages are rebuilt rather than stale ones being kept.
 */
package unique.packagename.features.attachment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import unique.packagename.features.attachment.ImageCaptureFragmentActivity.Attachment;

import java.util.ArrayList;

final class AttachmentPagerAdapter extends FragmentStatePagerAdapter {
    final ImageCaptureFragmentActivity activity;
    private ArrayList<Attachment> attachments;

    public AttachmentPagerAdapter(ImageCaptureFragmentActivity activity, FragmentManager fm, ArrayList arraylist) {
        super(fm);
        this.activity = activity;
        attachments = arraylist;
    }

    public final Fragment getItem(int i) {
        Object obj = null;
        // On an empty list no page can be built, and null is returned.
        if(getCount() > 0) {
            Attachment attachment1 = attachments.get(i);
            if(attachment1.type == 1) {
                obj = VideoPreviewFragment.newVideoInstance(attachment1.uri);
            } else {
                obj = CropImageFragment.newInstance(attachment1.uri);
            }
        }
        return ((Fragment) (obj));
    }

    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public final int getCount() {
        return attachments.size();
    }
}
