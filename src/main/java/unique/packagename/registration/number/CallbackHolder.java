package unique.packagename.registration.number;

/**
 * Holds the callback of a pending status check
 */
public final class CallbackHolder {
    /**
     * Kept mutable so the holder can be passed along while the callback is reached through it.
     */
    OnNumberStateListener callback;

    public CallbackHolder(OnNumberStateListener callback2) {
        callback = callback2;
    }
}
