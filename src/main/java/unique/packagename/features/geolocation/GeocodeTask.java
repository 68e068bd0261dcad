/*
 * Resolves the search text to addresses off the UI thread, then on the UI thread hands them to the
 * map screen's suggestion adapter and opens or closes the search drop-down. A null or empty result
 * only shows a toast.
 */
package unique.packagename.features.geolocation;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.io.IOException;
import java.util.List;

final class GeocodeTask extends AsyncTask<String, Void, List<Address>>
{
	final MapActivity activity;

	GeocodeTask(MapActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected List<Address> doInBackground(String... input)
	{
		return geocode(input);
	}

	@Override
    protected void onPostExecute(List<Address> result)
	{
		if (result == null || result.size() == 0)
		{
			Toast.makeText(activity.getBaseContext(), R.string.map_search_msg_no_location_found, Toast.LENGTH_SHORT).show();
			return;
		}
		// The list is stored before the drop-down changes, so a drop-down shown here reads the new
		// addresses.
		activity.suggestionAdapter.addresses = result;
		if (activity.textChangeEnabled)
			activity.searchView.dismissDropDown();
		else
			activity.searchView.showDropDown();
    }

	private List<Address> geocode(String... input)
	{
		Geocoder geoCoder = new Geocoder(activity.getBaseContext());
		List<Address> addresses = null;
		try
		{
			// Only the first argument is used, and at most three matches are requested. An
			// IOException leaves null, which onPostExecute treats as no result.
			addresses = geoCoder.getFromLocationName(input[0], 3);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return addresses;
	}
}
