/*
 * A HashMap that enables the map screen's go button after any put, and disables it on clear or
 * when a remove leaves the map empty.
 */
package unique.packagename.features.geolocation;

import java.util.HashMap;

final class MarkerMap<M, K> extends HashMap<M, K>
{
	final MapActivity activity;

	MarkerMap(MapActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public K put(M key, K value)
	{
		K result = super.put(key, value);
		if (activity.goButton.isEnabled() == false)
			activity.goButton.setEnabled(true);
		return result;
	}

	@Override
	public void clear()
	{
		super.clear();
		activity.goButton.setEnabled(false);
	}

	@Override
	public K remove(Object key)
	{
		K result = super.remove(key);
		// Checked after removal, so removing the last entry disables the button, as does removing
		// any key from an already empty map.
		if (size() <= 0)
			activity.goButton.setEnabled(false);
		return result;
	}
}
