/*
 * Callback for string events and a separate completion notice.
 */
package unique.packagename.sip;

public interface SipEventListener {
    void onEvent(String event);

    void onFinished();
}
