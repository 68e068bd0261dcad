/*
 * Builds either an empty list or one parsed from JSON array text, with each element becoming an
 * entry in array order; invalid JSON throws JSONException before any entry is added.
 */
package unique.packagename.features.block;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** The blocked numbers, as the server's getBlock answers them: a JSON array of numbers. */
public final class BlockList {

	public final List<BlockEntry> entries = new ArrayList<BlockEntry>();

	public BlockList() {
	}

	public BlockList(String json) throws JSONException {
		JSONArray numbers = new JSONArray(json);
		for (int i = 0; i < numbers.length(); i++) {
			entries.add(new BlockEntry(numbers.getString(i)));
		}
	}
}
