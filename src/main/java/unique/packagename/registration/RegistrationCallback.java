package unique.packagename.registration;

/**
 * Callback interface for registration screens.
 *
 */
public interface RegistrationCallback {

    /**
     * Accepted by user.
     */
    void onAccept();

    /**
     * Rejected by user.
     */
    void onReject();

    /**
     * Retry requested
     */
    void onRetry();

    /**
     * Cancel requested
     */
    void onCancel();
}
