/*
 * Callback for a chosen item, given its path and its index.
 */
package unique.packagename.features.attachment;

public interface PathIndexListener {
	void onItemSelected(String path, int index);
}
