/*
 * Thread subclass whose only addition is a public ResultCallback field, which stays null until
 * assigned.
 */
package unique.packagename.net;

public class CallbackThread extends Thread {

    public ResultCallback callback;
}
