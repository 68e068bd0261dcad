/*
 * Runs a small editing flow for attachments. On start it either restores the list from saved state
 * or opens the system picker right away, and each picked file is copied into app storage and
 * appended. The pager and the thumbnail strip both read the same attachments list, so every change
 * goes through refresh to notify both. One caption box serves all pages: showCaption stores its
 * text into the attachment being left and loads the one being shown. Send calls showCaption(-1)
 * first so the last caption is stored, then returns the whole list.
 */
package unique.packagename.features.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Collects up to 9 photos or videos picked from the device, shows them in a pager (crop and rotate
 * for images, a preview for videos) over a thumbnail strip, and returns them as "multi_uris".
 */
public class ImageCaptureFragmentActivity extends BaseActionBarActivity implements ThumbnailActionListener {
	/**
	 * Checked only in onAddClicked; once the list holds this many, further adds do nothing.
	 */
	private static final int MAX_ATTACHMENTS = 9;
	/**
	 * Read by onAddClicked: 0 limits the picker to images, 1 to videos, and a missing extra (-1)
	 * allows both.
	 */
	private static final String EXTRA_ATTACHMENT_TYPE = "attachment_type";

	/**
	 * One picked file: type 0 image, 1 video; displayBody is the caption typed for it.
	 */
	public static final class Attachment implements Parcelable {
		/**
		 * This activity only ever sets 0 or 1 here, chosen from the picked file's MIME type.
		 */
		public int type;
		public Uri uri;
		public String displayBody;

		public Attachment(int type, Uri uri) {
			this.type = type;
			this.uri = uri;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The write order of int, Uri, then string must match the read order in createFromParcel.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(type);
			out.writeParcelable(uri, flags);
			out.writeString(displayBody);
		}

		public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
			public Attachment createFromParcel(Parcel in) {
				Attachment attachment = new Attachment(in.readInt(), (Uri) in.readParcelable(Uri.class.getClassLoader()));
				attachment.displayBody = in.readString();
				return attachment;
			}

			public Attachment[] newArray(int size) {
				return new Attachment[size];
			}
		};
	}

	private final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	private ViewPager pager;
	private AttachmentPagerAdapter pagerAdapter;
	private AttachmentThumbnailAdapter thumbnailAdapter;
	private EditText captionInput;
	/**
	 * -1 means the caption box holds no page's caption, so nothing is saved back when the page
	 * changes.
	 */
	private int shownPosition = -1;

	public static Intent withAttachmentType(Intent intent, int type) {
		return intent.putExtra(EXTRA_ATTACHMENT_TYPE, type);
	}

	public static String withFileSchemePrefix(String path) {
		return Uri.fromFile(new File(path)).toString();
	}

	/**
	 * Always 56, whatever activity is passed.
	 */
	static int getThumbnailSizeDp(ImageCaptureFragmentActivity activity) {
		return 56;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_capture);
		if (savedInstanceState != null) {
			// The bundle always has this key, because onSaveInstanceState always writes it.
			ArrayList<Attachment> saved = savedInstanceState.getParcelableArrayList("multi_uris");
			attachments.addAll(saved);
		}
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new AttachmentPagerAdapter(this, getSupportFragmentManager(), attachments);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCaption(position);
			}
		});
		RecyclerView thumbnails = (RecyclerView) findViewById(R.id.thumbnails);
		thumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		thumbnails.addItemDecoration(new ThumbnailSpacingDecoration(this, this));
		thumbnailAdapter = new AttachmentThumbnailAdapter(attachments, getThumbnailSizeDp(this), this);
		thumbnails.setAdapter(thumbnailAdapter);
		captionInput = (EditText) findViewById(R.id.caption);
		findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CropImageFragment page = currentPage();
				if (page != null && page.isRotateAllowed()) page.rotateImage();
			}
		});
		findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CropImageFragment page = currentPage();
				if (page != null && page.isCropAllowed()) page.applyCrop();
			}
		});
		findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing to remove on an empty list.
				if (attachments.isEmpty()) return;
				// Resetting first stops the removed item's caption being written into the
				// neighbour that takes its position.
				shownPosition = -1;
				attachments.remove(pager.getCurrentItem());
				// With 3 items showing page 2, removing leaves 2 items and min(2, 1) shows page 1.
				// Removing the last item gives -1, so refresh only notifies the adapters.
				refresh(Math.min(pager.getCurrentItem(), attachments.size() - 1));
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stores the caption still in the box into its attachment before the list is
				// returned.
				showCaption(-1);
				setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("multi_uris", attachments));
				finish();
			}
		});
		// A fresh start with nothing saved opens the picker at once; cancelling that picker closes
		// the activity.
		if (attachments.isEmpty()) {
			onAddClicked();
		} else {
			showCaption(0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("multi_uris", attachments);
	}

	@Override
	public String getActionBarTitle() {
		return null;
	}

	public void onThumbnailClicked(int position) {
		pager.setCurrentItem(position);
	}

	public void onAddClicked() {
		if (attachments.size() >= MAX_ATTACHMENTS) return;
		int type = getIntent().getIntExtra(EXTRA_ATTACHMENT_TYPE, -1);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type == 1 ? "video/*" : type == 0 ? "image/*" : "*/*");
		if (type < 0) {
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
		}
		// Request code 1 is the only one onActivityResult acts on.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1) return;
		// A cancel or empty result closes the activity only when nothing has been collected yet;
		// otherwise the existing items stay.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			if (attachments.isEmpty()) finish();
			return;
		}
		// The picked file is copied into the attachments folder, where crop and rotate write back.
		String mime = data.getType() != null ? data.getType() : getContentResolver().getType(data.getData());
		// Anything not starting with video/, including an unknown MIME type, is treated as an
		// image.
		int type = mime != null && mime.startsWith("video/") ? 1 : 0;
		// The name is a timestamp, with the extension chosen only by type, whatever the source
		// format.
		File file = new File(StorageUtils.getStoragePath("attachments/"),
				AttachmentManager.createTimestamp() + (type == 1 ? ".mp4" : ".jpg"));
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
			in.close();
			out.close();
		} catch (Exception e) {
			Log2.warning("ImageCaptureFragmentActivity problem copying attachment", e);
			if (attachments.isEmpty()) finish();
			return;
		}
		attachments.add(new Attachment(type, Uri.fromFile(file)));
		// Shows the newly added item and its empty caption.
		refresh(attachments.size() - 1);
	}

	private void refresh(int position) {
		pagerAdapter.notifyDataSetChanged();
		thumbnailAdapter.notifyDataSetChanged();
		// A negative position, as after removing the last item, skips both paging and caption
		// handling.
		if (position >= 0) {
			pager.setCurrentItem(position);
			showCaption(position);
		}
	}

	/**
	 * Keeps the caption typed for the page left, and shows the caption of the page shown.
	 */
	private void showCaption(int position) {
		// The bounds check guards against a position no longer in the list.
		if (shownPosition >= 0 && shownPosition < attachments.size()) {
			attachments.get(shownPosition).displayBody = captionInput.getText().toString();
		}
		shownPosition = position;
		if (position >= 0 && position < attachments.size()) {
			captionInput.setText(attachments.get(position).displayBody);
		}
	}

	private CropImageFragment currentPage() {
		// Returns null when there are no pages; otherwise the pager's current page is cast to
		// CropImageFragment.
		return attachments.isEmpty() ? null
				: (CropImageFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
	}
}
