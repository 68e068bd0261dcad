/*
 * Receives each status-check result on the StatusCheckTask thread and decides whether to report
 * success or ask the owner for another check.
 */
package unique.packagename.registration.number;

import com.jalvatra.log.Log2;

final class RegistrationTestCallback implements OnNumberStateListener {
    final RegistrationHandler owner;
    final RegistrationNumber number;
    final String code;

    RegistrationTestCallback(RegistrationHandler registrationHandler, RegistrationNumber number2, String s) {
        owner = registrationHandler;
        number = number2;
        code = s;
    }

    @Override
    public final void onStateChange(String udid, RegistrationState state) {
        RegistrationHandler handler = owner;
        RegistrationNumber number2 = number;
        new StringBuilder("Registration test: ").append(udid).append(" ").append(
                state.toString());
        Log2.error();

        // Codes 0, 4, 6, 9, 11 and 15 report onTestResult(true); any other, including the -1 sent
        // after a failed post, schedules the next check, so the chain ends only at scheduleRetry's
        // 120000 ms cap.
        switch (state.stateCode) {

            case 0:
            case 4:
            case 6:
            case 9:
            case 11:
            case 15:
                handler.listener
                        .onTestResult(true, number2);
                break;
            default:
                handler.scheduleRetry();
                break;
        }

    }

}
