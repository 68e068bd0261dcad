/*
 * Chooses the splash screen layout by comparing today with each configured event's day. It returns
 * the layout of the first event that falls on the same day, otherwise the default splash layout.
 */
package unique.packagename.features.splash;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.util.DateUtils2;

public final class SplashEventManager {

    private static SplashEvent[] splashEvents = new SplashEvent[] { new SplashEvent(new Date(2014 - 1900, 1, 14)) };
    private static int defaultLayout = R.layout.splash;

    public static int getSplashLayout() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            for (SplashEvent splashEvent : splashEvents) {
                new StringBuilder("SplashEventManager date date").append(splashEvent.date.toString()).append(now.toString());
                Log2.debug();
                if (DateUtils2.isSameDay(now, splashEvent.date)) {
                    return splashEvent.layout;
                }
            }
        } catch (Throwable t) {
            Log2.error();
        }
        return defaultLayout;
    }

}
