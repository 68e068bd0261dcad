/*
 * SessionManager's retry always passes true for isAutoReregister.
 */
package unique.packagename.util;

/**
 * Told by the SessionManager when a (re-)registration is due.
 */
public interface RegisterCallback {

	void onRegisterRequest(boolean isAutoReregister);
}
