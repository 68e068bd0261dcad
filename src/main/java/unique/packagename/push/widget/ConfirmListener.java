/*
 * Callback pair for a yes-or-no choice: confirm or cancel.
 */
package unique.packagename.push.widget;

public interface ConfirmListener {
	void onConfirm();
	void onCancel();
}
