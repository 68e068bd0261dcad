/*
 * Callback run by a registration dialog button, receiving that dialog and optional extra values.
 */
package unique.packagename.ui.dialog;

public interface ActionCallback {

	public void onAction(RegistrationDialog dialog, Object... things);
}
