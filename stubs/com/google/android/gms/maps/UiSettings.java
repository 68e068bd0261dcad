// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
	boolean myLocationButtonEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
