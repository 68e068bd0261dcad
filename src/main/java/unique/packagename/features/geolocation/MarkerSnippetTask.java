/*
 * Looks up a nearby address for one map marker in the background, writes it into the marker's
 * snippet, then refreshes the marker's info window. The caller sets marker before execute.
 * onPreExecute copies its position on the UI thread, so doInBackground uses only that copy. A
 * blank lookup result clears the snippet.
 */
package unique.packagename.features.geolocation;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.northeastvoip.ocy.R;

import unique.packagename.util.StringUtils2;

final class MarkerSnippetTask extends AsyncTask<Object, Object, Object>
{
	final MapActivity activity;

	LatLng position;
	Marker marker;

	MarkerSnippetTask(MapActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Object... params)
	{
		return activity.getAddressFromLocation(position);
	}

	@Override
	protected void onPreExecute()
	{
		position = marker.getPosition();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		if (StringUtils2.isBlank((String) result))
		{
			marker.setSnippet("");
		}
		else
		{
			String title = activity.getResources().getString(R.string.map_nearby) + " " + result;
			marker.setSnippet(title);
		}
		MapActivity.refreshInfoWindow(marker);
	}
}
