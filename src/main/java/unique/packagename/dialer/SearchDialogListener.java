/*
 * Callback for the choices in SearchDialog: paid call, free audio, free video or invite.
 */
package unique.packagename.dialer;

public interface SearchDialogListener {
	void callPaid();
	void callFreeAudio();
	void callFreeVideo();
	void invite();
}
