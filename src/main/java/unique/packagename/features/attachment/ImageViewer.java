/*
 * A full-screen activity that shows one image, either a contact's avatar or an image file named in
 * the launching intent, and closes on any touch. onCreate reads the intent extras. For a contact
 * it asks the contact directory for an avatar bitmap. Otherwise it decodes the file only to learn
 * its pixel size, then sizes the ImageView to the screen and hands the URI to the shared
 * ImageLoader. Configuration changes repeat the measuring and sizing, and a static flag tracks
 * whether an instance lies between onCreate and onDestroy.
 */
package unique.packagename.features.attachment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.northeastvoip.ocy.R;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;
import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.messages.item.AttachmentRow;

public class ImageViewer extends BaseActionBarActivity {
	private int screenHeight;
	private int screenWidth;
	private Uri imageUri;
	/**
	 * Shared by every instance: onCreate sets it, onDestroy clears it, and isVisible reports it.
	 */
	private static boolean visible = false;
	private int imageWidth;
	private int imageHeight;
	private Account2 contact;

	ImageView imageView;
	Bitmap bitmap;
	private LinearLayout container;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Passed to loadUriAvatar as the load's state; onPause sets its cancelled flag once the
	 * activity is finishing.
	 */
	private final ImageViewerBitmapLoader loadState = new ImageViewerBitmapLoader(this, (byte) 0);

	/**
	 * Writes the same extra key that onCreate reads back and parses with Uri.parse.
	 */
	public static void putImageUri(Intent intent, String imageUri) {
		intent.putExtra("extra_uri", imageUri);
	}
	
	@Override
	public void onPause() {
		// Only a pause that ends the activity cancels; an ordinary pause leaves the flag unset.
		if(isFinishing()) {
			loadState.cancelled = true;
		}
		super.onPause();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visible = true;
        setContentView(R.layout.image_viewer);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        
        imageView = (ImageView) findViewById(R.id.image);
		container = (LinearLayout) findViewById(R.id.layout);
		
        String imageUriString = getIntent().getStringExtra("extra_uri");
        if (imageUriString != null) {
        	imageUri = Uri.parse(imageUriString);
        }
        
        // A missing extra yields the id -1, and a non-null account selects the avatar branch
        // below.
        contact = VippieApplication.getContactDirectory().findAccountById(getIntent().getLongExtra("extra_contact_id", -1), true);
        
        updateScreenSize();
        
        if (contact != null) {
    		// Falls back to the first URI when there is no primary one; with an empty list phone
    		// stays null and no image is set.
    		AccountUri phone = contact.getPrimary();
    		if (phone == null) {
    			if (contact.uris.size() > 0) {
    				phone = contact.uris.get(0);
    			}
    		}
    		
    		if (phone != null) {
    			new StringBuilder("ContactInfoActivity load avatar for phone: ").append(phone.uri);
    			Log2.verbose();
    			Bitmap bitmapOrNull = VippieApplication.getContactDirectory().loadUriAvatar(phone, loadState);
    				
    			if (bitmapOrNull != null) {
    				this.bitmap = bitmapOrNull;
    				imageView.setImageBitmap(bitmap);
    			}
    		}
        }
        else {
    		// The bitmap is decoded only to read its width and height and is recycled at once; the
    		// visible image comes later from loadImage.
    		this.bitmap = BitmapFactory.decodeFile(this.imageUri.getPath());

    		boolean ready = bitmap != null;
    		if (ready) {
    			imageWidth = bitmap.getWidth();
    			imageHeight = bitmap.getHeight();
    			bitmap.recycle();
    		}

    		// A file that fails to decode shows a toast and closes the viewer instead of sizing
    		// the layout.
    		if(ready) {
    			updateLayout(getResources().getConfiguration().orientation);
    		}
    		else {
    			Toast.makeText(this, R.string.image_not_ready, Toast.LENGTH_SHORT).show();
    			finish();
    		}
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		visible = false;
	}
    
    @Override
    public void finish() {
    	super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);    	
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    private void updateScreenSize() {
    	// Without the container both sizes stay 0, so updateLayout leaves the view's size
    	// unchanged.
    	if (container != null) {
			// API 13 and later fill a Point via getSize; older releases read width and height from
			// the Display directly.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				screenWidth = size.x;
				screenHeight = size.y;
			}
			else {
				screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			}
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The new screen size must be read before updateLayout, which scales against it.
		updateScreenSize();
		updateLayout(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	private void updateLayout(int orientation) {
		// Landscape fills the screen height and derives the width, e.g. an 800x600 image and a 720
		// px height give factor 0.75 and width 960.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (imageView != null && screenHeight > 0) {
				// Nastav zoom tak aby na obrazovku nekapala polovicka obrazku
				double factor = (double)imageHeight / imageWidth;

				// Vypocitaj novu velkost obrazka
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = (int) (screenHeight / factor);
				params.height = screenHeight;
				imageView.setLayoutParams(params);
				loadImage(imageUri);				
			}
			Log2.debug();
		}
		else {
			// Portrait fills the screen width and derives the height, e.g. an 800x600 image on a
			// 1080 px width gives factor 0.75 and height 810.
			if (imageView != null && screenWidth > 0) {
				// Nastav zoom tak aby na obrazovku nekapala polovicka obrazku
				float factor = (float)imageHeight / imageWidth;

				// Vypocitaj novu velkost obrazka
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = screenWidth;
				params.height = (int) (factor * screenWidth);
				imageView.setLayoutParams(params);
				loadImage(imageUri);
			}
			Log2.debug();
		}

		imageView.invalidate();
	}

	Handler handler = new Handler();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch closes the viewer; the check keeps repeated events from calling finish again.
		if(!isFinishing()) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Uses the attachment row's thumbnail options; with a null URI, as in the contact branch, the
	 * view keeps whatever bitmap it already has.
	 */
	private void loadImage(Uri imageUri) {
		Log2.debug();
		if(imageUri != null) {
			imageLoader.displayImage(imageUri.toString(), imageView, AttachmentRow.thumbnailOptions);
		}
	}

	public static boolean isVisible() {
		return visible;
	}

	@Override
	public final String getActionBarTitle() {
		return getString(R.string.image_viewer);
	}
}
