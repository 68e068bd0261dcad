/*
 * Callback through which the contact picker hands the chosen contact's id back to its host.
 */
package unique.packagename.contacts;

/**
 * A host of the contact picker that takes the id of the picked contact.
 */
public interface ContactIdReceiver {
	void onContactIdPicked(long contactId);
}
