/*
 * Timer task armed for 30 seconds by ParkingSipCall's constructor; running it hangs that call up.
 */
package unique.packagename.sip;

import java.util.TimerTask;

// Hangs up the parking call when it times out
final class ParkingTimeoutTask extends TimerTask {

    final ParkingSipCall owner;

    ParkingTimeoutTask(ParkingSipCall parkingcall) {
        this.owner = parkingcall;
    }

    @Override
    public final void run() {
        owner.hangup();
    }
}
