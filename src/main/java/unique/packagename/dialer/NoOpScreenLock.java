/*
 * Screen lock that ignores every setHeld call and holds nothing.
 */
package unique.packagename.dialer;

final class NoOpScreenLock implements ScreenLock2 {
    @Override
    public final void setHeld(final boolean held) {
        //do nothing
    	
    }
}
