/*
 * Contract for screen locks: setHeld(true) holds the lock, and setHeld(false) releases it.
 */
package unique.packagename.dialer;

interface ScreenLock2 {
    void setHeld(boolean held);
}
