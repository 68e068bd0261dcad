/*
 * BitmapLoader submits this task to its single-thread executor for a key that is missing from the
 * cache. run() checks the cache again, because an earlier queued task for the same key may have
 * filled it. It writes under the map's lock, as BitmapLoader does. The callback receives only a
 * non-null bitmap, so a key that no source can load produces no call.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

import com.jalvatra.log.Log2;

/**
 * Loads a bitmap from the loader's sources in order, caches it when cacheable and
 * passes it to the callback.
 */
final class BitmapLoadTask implements Runnable {

	final BitmapLoader owner;

	private Object key;

	private BitmapCallback callback;

	public BitmapLoadTask(BitmapLoader owner, Object key, BitmapCallback callback) {
		this.owner = owner;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void run() {
		BitmapEntry cachedEntry = owner.getCached(key);

		if (cachedEntry == null) {
			cachedEntry = loadFromSources();

			if (cachedEntry != null && cachedEntry.cacheable) {

				final BitmapLoader loader = owner;
				final Object cached = key;

				synchronized (loader.cache) {
					loader.cache.put(cached, cachedEntry);
				}
			}
		}

		if (callback != null) {
			Bitmap bitmap = cachedEntry != null ? cachedEntry.bitmap : null;

			if (bitmap != null) {
				callback.onBitmapLoaded(bitmap);
			}
		}
	}

	/**
	 * The first non-null bitmap wins, and a source that throws is logged and skipped; the result
	 * is null when every source fails or the array is empty.
	 */
	private BitmapEntry loadFromSources() {
		for (BitmapSource source : owner.sources) {
			try {
				Bitmap bitmap = source.loadBitmap(key);
				if (bitmap != null) {
					return new BitmapEntry(bitmap, source.isCacheable());
				}
			} catch (Throwable ex) {
				String.format("Error while loading bitmap: %s", ex);
				Log2.error();
			}
		}

		return null;
	}
}
