/*
 * Feeds geocoded addresses to the map search view's drop-down. GeocodeTask fills the addresses
 * list, and each row is built on demand by joining the first three address lines.
 */
package unique.packagename.features.geolocation;

import android.content.Context;
import android.location.Address;
import android.widget.ArrayAdapter;

import com.northeastvoip.ocy.R;

import java.util.List;

public final class AddressAdapter extends ArrayAdapter
{
	final MapActivity activity;
	List<Address> addresses;

	public AddressAdapter(MapActivity activity, Context context)
	{
		super(context, R.layout.map_auto_complete_row);
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		// Zero until a search has returned results.
		return addresses == null ? 0 : addresses.size();
	}

	@Override
	public Object getItem(int position)
	{
		return formatAddress(position);
	}

	public String formatAddress(int i)
	{
		return addresses.get(i).getAddressLine(0) + ", " + addresses.get(i).getAddressLine(1) + ", " + addresses.get(i).getAddressLine(2);
	}

}
