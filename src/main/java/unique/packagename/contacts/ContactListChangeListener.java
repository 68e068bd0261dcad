package unique.packagename.contacts;

import java.util.List;

/**
 * Notified with the full replacement list, not a delta, plus the display mode to apply.
 */
public interface ContactListChangeListener {
	/**
	 * Callback to be executed when the underlying list changes content
	 * @param newContents the new contents of the list
	 * @param mode the new mode of content display
	 */
	public void onContactListChanged(List<ContactItem> newContents, int mode);
}
