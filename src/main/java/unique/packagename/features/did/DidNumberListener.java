/*
 * Callback for a number picked through its edit icon in DidNumbersAdapter.
 */
package unique.packagename.features.did;

public interface DidNumberListener {
	public void onNumberSelected(DidNumber number);
}
