/*
 * Declares a single callback that receives a selected contact item.
 */
package unique.packagename.contacts;

public interface ContactSelectionListener {
	public void onContactSelected(ContactItem ci);
}
