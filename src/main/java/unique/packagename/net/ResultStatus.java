/*
 * Outcome kinds: success, general failure, and a rejection reported by the server.
 */
package unique.packagename.net;

/**
 * Reqest status
 */
public enum ResultStatus {
    OK,
    FAIL,
    AUTH_FAIL
}
