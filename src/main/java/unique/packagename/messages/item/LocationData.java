/*
 * Carries the results of one LocationMessageItem.parseLocation call: decoded parts, the marker
 * list and its first marker, the zoom and the map image URL.
 */
package unique.packagename.messages.item;

import java.util.LinkedList;

import unique.packagename.features.geolocation.LocationMarker;

final class LocationData {

    final LocationMessageItem owner;

    LinkedList<LocationMarker> markers;
    LocationMarker firstMarker;
    float zoom;
    Object[] parts;
    String mapUrl;

    LocationData(LocationMessageItem owner) {
        this.owner = owner;
    }
}
