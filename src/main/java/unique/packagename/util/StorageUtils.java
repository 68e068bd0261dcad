/*
 * Resolves and creates the app's storage folders, preferring the external files directory and
 * falling back to internal storage, and builds file copying, JPEG saving, video thumbnails and uri
 * lookups on top of them. prepareStorage creates every folder in FOLDERS and copies the bundled
 * wallpapers, so code that expects the gallery files needs it to have run first; getStoragePath
 * also creates any single folder it is asked for. The uri helpers read file: uris straight from
 * the file system and query the content resolver for every other scheme, returning null instead of
 * throwing when nothing can be read.
 */
package unique.packagename.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.jalvatra.log.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unique.packagename.VippieApplication;

/**
 * The app's own folders ("avatars/", "attachments/", "temp/", "wallpaper/", "wallpaper/gallery/")
 * under its files directory, and the file helpers that work in them.
 */
public final class StorageUtils {

	/**
	 * Each entry is relative to the storage root and ends in "/" so it can be passed straight to
	 * getStoragePath.
	 */
	private static final String[] FOLDERS = {"avatars/", "attachments/", "temp/", "wallpaper/", "wallpaper/gallery/"};

	/**
	 * Absolute path of the folder, ending in a separator; the folder is created if missing.
	 */
	public static String getStoragePath(String folder) {
		Context context = VippieApplication.getContext();
		// getExternalFilesDir returns null while external storage is unavailable; the internal
		// files directory is then used, so one folder name can resolve under different roots from
		// one call to the next.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, folder);
		// Runs on every call, so a deleted folder is created again; on an existing folder it
		// changes nothing.
		dir.mkdirs();
		// The trailing separator lets callers append a file name directly, as prepareStorage does
		// with gallery + name.
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * Creates the folders and copies the bundled wallpapers (assets/wallpaper) to
	 * "wallpaper/gallery/", where the wallpaper gallery shows them from.
	 */
	public static void prepareStorage(Context context) {
		for (String folder : FOLDERS) {
			getStoragePath(folder);
		}
		AssetManager assets = context.getAssets();
		try {
			// list gives the names directly inside the wallpaper asset folder without the folder
			// prefix, hence "wallpaper/" is added again when each one is opened.
			String[] names = assets.list("wallpaper");
			String gallery = getStoragePath("wallpaper/gallery/");
			for (int i = 0; names != null && i < names.length; i++) {
				File target = new File(gallery + names[i]);
				// Existing copies are kept, so each wallpaper is copied once and one already in
				// the gallery is never overwritten.
				if (!target.exists()) {
					copy(assets.open("wallpaper/" + names[i]), new FileOutputStream(target));
				}
			}
		} catch (IOException e) {
			// Any IOException ends the copying of the remaining assets and is only logged, so
			// callers never see it.
			Log2.error("StorageUtils", e);
		}
	}

	public static void copyFile(File source, File destination) throws IOException {
		copy(new FileInputStream(source), new FileOutputStream(destination));
	}

	/**
	 * Copies in 8 KB chunks until read reports the end of the stream; both streams are closed
	 * afterwards whether or not the copy failed, so callers hand over both streams.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Writes the bitmap as a JPEG; false when there is no bitmap or the write fails.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// Quality 90 of 100; compress returns false when encoding fails, and that value is
				// returned after the stream is closed.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log2.error("StorageUtils", e);
			return false;
		}
	}

	public static Bitmap createVideoThumbnail(String videoPath) {
		// MINI_KIND asks for the smaller thumbnail size; the result is null when no frame can be
		// decoded, which saveBitmap turns into false.
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
	}

	/**
	 * Saves a frame of the video as "<prefix><name>.jpg" beside it and returns that path, or null
	 * when no frame could be taken.
	 */
	public static String createThumbnail(String videoPath, String prefix) {
		File video = new File(videoPath);
		String name = video.getName();
		// dot > 0 keeps a name that only starts with a dot whole: with prefix "t_", "clip.mp4"
		// gives "t_clip.jpg" and ".mp4" gives "t_.mp4.jpg".
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// getParentFile is null for a bare file name, and File(null, child) then resolves the
		// thumbnail against the current directory.
		File thumbnail = new File(video.getParentFile(), prefix + name + ".jpg");
		return saveBitmap(createVideoThumbnail(videoPath), thumbnail.getPath()) ? thumbnail.getPath() : null;
	}

	/**
	 * The file path behind a file: or content: uri, or null when the provider has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Only the DATA column is asked for; in the media store it holds the file's path.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// Any failure of the query is logged and ends in null.
			Log2.error("StorageUtils", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Name and size of a shared document as its provider reports them (a file uri: the file's),
	 * or null when the uri cannot be read.
	 */
	public static AttachmentInfo getAttachmentInfo(Context context, Uri uri, String mimeType) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			// A missing file gives null, like an unreadable content uri, so callers need only one
			// check.
			return file.exists() ? new AttachmentInfo(uri, file.getName(), file.length(), mimeType) : null;
		}
		Cursor cursor = null;
		try {
			// A null projection returns all columns, from which the OpenableColumns display name
			// and size are read.
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
				// A type passed in by the caller wins; only without one is the provider asked, and
				// getType may itself return null.
				if (mimeType == null) {
					mimeType = context.getContentResolver().getType(uri);
				}
				return new AttachmentInfo(uri, name, size, mimeType);
			}
		} catch (Exception e) {
			Log2.error("StorageUtils", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
