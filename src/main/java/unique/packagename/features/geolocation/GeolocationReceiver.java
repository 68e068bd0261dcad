/*
 * Gets one location reading on demand, passes it to registered callbacks, and converts marker
 * lists to and from a text form. The constructor registers this receiver for a package-scoped
 * action and wraps that action in the PendingIntent that requestUpdates gives to the location
 * service. onReceive posts a message whose handler removes the updates, then calls each listener
 * with the reading. The static helpers turn markers plus a zoom level into a JSON array, wrap it
 * as Base64 inside "~[LOC J:'" and "']", and decode such text back.
 */
package unique.packagename.features.geolocation;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;

public final class GeolocationReceiver extends BroadcastReceiver {

	public CopyOnWriteArrayList<String> providers;
	/**
	 * Each listener gets every delivered location, in list order.
	 */
	public LinkedList<LocationCallback> listeners;
	LocationManager locationManager;
	PendingIntent pendingIntent;	
	private final String locationAction = "unique.packagename.geolocation.LocationReceived";
	private Criteria criteria;	

	public GeolocationReceiver() {

		locationManager = (LocationManager) VippieApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		listeners = new LinkedList<LocationCallback>();
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		providers = new CopyOnWriteArrayList<String>();

		// Registered as not exported, so broadcasts from other apps do not reach it; the
		// PendingIntent's intent is also limited to this package.
		VippieApplication.getContext().registerReceiver(this, new IntentFilter(locationAction), Context.RECEIVER_NOT_EXPORTED);
		pendingIntent = PendingIntent.getBroadcast(VippieApplication.getContext(), 0,
				new Intent(locationAction).setPackage(VippieApplication.getContext().getPackageName()), PendingIntent.FLAG_MUTABLE);
	}

	/**
	 * Asks for fixes of the best fine provider, delivered to onReceive through pendingIntent; the
	 * first one stops them again.
	 */
	public void requestUpdates() {
		locationManager.requestLocationUpdates(0L, 0F, criteria, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
		// Clearing queued messages first leaves a single stop request even when several updates
		// arrive together.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		Log2.debug();
		if (listeners != null)
		{
			for (LocationCallback cb : listeners)
			{
				cb.onLocation(location);
			}
		}
	}
	
	public static String encodeMessage(JSONArray data) throws UnsupportedEncodingException
	{
		String ret = "";
		
		ret += "~[LOC J:'";
		ret += Base64.encodeToString(data.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		ret += "']";

		return ret;
	}
	
	/**
	 * @param message - geolocation message
	 * @return array of two objects: {@link LinkedList}<{@link LocationMarker}> containing location markers and {@link Float} representing zoom level
	 * @throws JSONException 
	 */
	public static Object[] decodeMessage(String message) throws JSONException
	{
		LinkedList<LocationMarker> locations = new LinkedList<LocationMarker>();
		float zoom = 0f;
		if (message.startsWith("~[LOC J:'"))
		{
			// Drops the 9-character prefix and the 2 trailing characters "']" before Base64
			// decoding.
			message = message.substring("~[LOC J:'".length(), message.length() - 2);
			String decoded = new String(Base64.decode( message, Base64.NO_WRAP));
			Log2.debug();
			JSONArray coords = new JSONArray(decoded);
			
			for (int i = 0; i < coords.length(); i++) {
				JSONObject loc = coords.getJSONObject(i);
				// A "z" entry only sets the zoom, and a later one overrides an earlier one. Any
				// other entry must have "lo" and "la", else getDouble throws; "d" is optional and
				// gives an empty title when absent.
				if (loc.has("z"))
				{
					zoom = (float) loc.getDouble("z");
				}
				else
				{
					String title = "";
					if (loc.has("d"))
						title = loc.getString("d");
					locations.add(new LocationMarker(loc.getDouble("lo"), loc.getDouble("la"), title));
				}
			}
		}
		// Text without the prefix gives an empty list and zoom 0.
		return new Object[] {locations, zoom};
	}

	//convert marker lists to json array
	
	public static JSONArray toJsonArray(List<LocationMarker> markers, final float zoom)
	{
		JSONArray TagsArray = new JSONArray();
		try {
			for (LocationMarker marker : markers) {
				JSONObject address = new JSONObject();
				address.put("la", marker.latitude);
				address.put("lo", marker.longitude);
				address.put("d", marker.title);

				TagsArray.put(address);
			}

			// Zoom is the last element, after all markers; an empty marker list still yields this
			// one element.
			TagsArray.put(new JSONObject().put("z", zoom));
		}
		catch (JSONException e) {
			Log2.warning("Error when creatin JSONArray from location markers", e);
			return null;
		}
		Log2.debug();
		return TagsArray;
	}

	/**
	 * Built with the constructing thread's Looper, so updates are removed on that thread.
	 * Returning false lets the Handler's own handleMessage run afterwards.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				locationManager.removeUpdates(pendingIntent);
				break;
			}
			return false;
		}
	});
}
