/*
 * Checked exception carrying only a message string.
 */
package unique.packagename.sip.exception;

public final class SipServerException extends Exception {

    public SipServerException(final String msg) {
        super(msg);
    }

}
