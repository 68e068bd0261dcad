/*
 * Declares a callback with three no-argument notifications: ready, done and reset.
 */
package unique.packagename.dialer.widget;

public interface ActionCallback {
    void onReady();
    void onDone();
    void onReset();
}
