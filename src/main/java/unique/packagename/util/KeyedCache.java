package unique.packagename.util;

/**
 * Marker interface for keyed resource caches.
 */
public interface KeyedCache<T> {

}
