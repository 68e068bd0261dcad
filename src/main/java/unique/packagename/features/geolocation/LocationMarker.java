/*
 * Holds a titled longitude and latitude pair, built from a map Marker or raw numbers, used in the
 * geolocation message format.
 */
package unique.packagename.features.geolocation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public final class LocationMarker implements Serializable	
{
	String title;
	public double longitude;
	public double latitude;
	
	private LocationMarker(LatLng latLng, String title)
	{
		// Longitude comes first in these constructors, the reverse of LatLng's field order.
		this(latLng.longitude, latLng.latitude, title);
	}

	public LocationMarker(Marker marker)
	{
		this(marker.getPosition(), marker.getTitle());
	}

	public LocationMarker(double longitude, double latitude, String title)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		this.title = title;
	}
}
