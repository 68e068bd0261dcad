/*
 * Receives each location GeolocationReceiver delivers to its listeners.
 */
package unique.packagename.features.geolocation;

import android.location.Location;

public interface LocationCallback {
	public void onLocation(Location location);
}
