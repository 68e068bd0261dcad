/*
 * Pairs one calendar day with the special splash layout shown on it; every event uses the same
 * layout.
 */
package unique.packagename.features.splash;

import com.northeastvoip.ocy.R;

import java.util.Date;

final class SplashEvent {
    
    Date date;
    int layout;

    public SplashEvent(Date date) {
        this.date = date;
        this.layout = R.layout.splash_02_14_14;
    }

}
