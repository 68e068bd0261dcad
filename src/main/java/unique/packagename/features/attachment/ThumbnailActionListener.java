/*
 * Receives taps on thumbnails by list index, and taps on the add cell.
 */
package unique.packagename.features.attachment;

public interface ThumbnailActionListener
{
	void onThumbnailClicked(int position);
	void onAddClicked();
}
