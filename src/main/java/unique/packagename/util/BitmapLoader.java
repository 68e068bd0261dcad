/*
 * In-memory bitmap cache keyed by T and filled in the background from an ordered array of
 * BitmapSources. load() answers from the cache at once; otherwise it queues a BitmapLoadTask on
 * one worker thread and returns placeholderBitmap. Every access to the map locks the map itself,
 * and the task follows the same rule.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

import com.jalvatra.account.Account2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSync;
import com.jalvatra.log.Log2;

public final class BitmapLoader<T> implements KeyedCache<T> {

	final Map<T, BitmapEntry> cache; {

		Map<T, BitmapEntry> map = new HashMap<T, BitmapEntry>();

		cache = map;
	};

	private final ExecutorService executor; {
		executor = Executors.newSingleThreadExecutor();
	};

	private Bitmap placeholderBitmap;

	BitmapSource<T>[] sources;

	public BitmapLoader(BitmapSource<T>[] sources) {
		this.sources = sources;
	}

	public final void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/**
	 * @return Cached bitmap when available, otherwise the placeholder bitmap while loading in the background
	 */
	public final Bitmap load(final T key, final BitmapCallback<T> callback) {

		Bitmap bitmap;

		BitmapEntry cachedEntry = getCached(key);

		if (cachedEntry != null) {

			bitmap = cachedEntry.bitmap;

		} else{

			BitmapLoadTask task = new BitmapLoadTask(this, key, callback);

			try {
				// One worker runs the tasks in submission order, so two loads of the same uncached
				// key queue two tasks, and the later one finds the entry if the first was
				// cacheable. A submission that throws is only logged.
				executor.submit(task);
			} catch (Exception ex) {
				Log2.debug(ex);
			}

			bitmap = placeholderBitmap;

		}

		return bitmap;
	}

	protected final BitmapEntry getCached(T key) {

		BitmapEntry bitmapEntry;

		synchronized (cache) {

			bitmapEntry = cache.get(key);

		}

		return bitmapEntry;
	}

	/**
	 * Holds the map lock for the whole scan and removes through the iterator so the iteration
	 * stays valid; returns true if at least one entry was removed.
	 */
	public final boolean removeByNumber(String phoneNumber) {

	    synchronized (cache) {
	        Iterator<Map.Entry<T, BitmapEntry>> it = cache.entrySet().iterator();

	        boolean removed = false;

	        while (it.hasNext()) {
	            Map.Entry<T, BitmapEntry> item = it.next();

	            try {
	                @SuppressWarnings("unchecked")
					Account2 contact = (Account2)item.getKey();
				    SipContactsSync contactsSync = VippieApplication.getSipManager().getContactsSync();

                    // Without a contacts sync, every entry is skipped and nothing is removed.
                    if (contactsSync == null) continue;
                    List<String> phoneNumbers = contactsSync.resolveNumbers(contact.uris);

	                if (phoneNumbers.size() > 0) {
	                    for (String number: phoneNumbers) {
                            if (phoneNumber.equals(number)) {
                                it.remove();
                                removed = true;
                            }
                        }
	                }
	            }
	            catch (Exception ex) {
	                Log2.debug("Error casting map item to Contact", ex);
	            }
	        }

	        return removed;
	    }
	}
}
