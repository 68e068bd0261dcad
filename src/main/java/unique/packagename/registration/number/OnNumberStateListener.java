/*
 * Callback for reporting a number together with its RegistrationState.
 */
package unique.packagename.registration.number;

public interface OnNumberStateListener {
    void onStateChange(String number, RegistrationState numberState);
}
