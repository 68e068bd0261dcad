package unique.packagename.registration;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for spinner of countries.
 * 
 */
public class CountrySpinnerAdapter implements SpinnerAdapter {

	/** Array of countries from string resources. */
	public String[] countries;
	/** Stores context */
	public Context context;

	/**
	 * Greedy match takes the last bracketed group, so "Austria (+43) [AT]" gives "AT".
	 */
	private static final Pattern countryPrefixPattern = Pattern
			.compile(".+\\[(.+)\\]");

	public CountrySpinnerAdapter(final Context context) {
		// store context
		this.context = context;
		// load countries from resources
		try {
			this.countries = context.getResources().getStringArray(
					R.array.countries_list);
		} catch (Resources.NotFoundException e) {
			new StringBuilder("RegistrationActivity error loading country spiner entries: ").append(e);
			Log2.warning();
			
			// A missing resource leaves an empty list rather than null, so getCount and isEmpty
			// still work.
			this.countries = new String[0];
		}
	}

	public int getCount() {
		return this.countries.length;
	}

	public Object getItem(int position) {
		return this.countries[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * The closed view shows only the flag; the label is filled in the drop-down view alone.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return getClosedView(position, convertView);
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * The list never changes after construction, so observers are not kept.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.registration_spinner_item, null);
		}
		String cname = (String) getItem(position);
		TextView label = (TextView) view.findViewById(R.id.label);
		label.setText(cname);
		bindFlag(view, cname);
		return view;
	}

	protected View getClosedView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.registration_spinner_item_closed, null);
		}
		String cname = (String) getItem(position);
		bindFlag(view, cname);
		return view;
	}

	/**
	 * Extracts ISO code from country menu entry.
	 * 
	 * @param menuEntry
	 *            to parse
	 * @return extracted ISO code or null if no iso code is found
	 */
	private static String extractIsoCode(String menuEntry) {
		String prefix = null;
		try {
			Matcher _matcher = countryPrefixPattern.matcher(menuEntry);
			if (_matcher.find()) {
				// Lower-cased to match asset names, for example flags/at.png.
				prefix = _matcher.group(1).toLowerCase();
			}
		} catch (Exception ex) {
			new StringBuilder("RegistrationActivity error parsing country prefix: ").append(ex);
			Log2.warning();
	    }
		return prefix;
	}

	/**
	 * Sets up flag bitmap for a country.
	 * 
	 * @param view
	 *            where flag image can be found
	 * @param menuEntry
	 *            country name
	 */
	public final void bindFlag(View view, String menuEntry) {
		String targetPrefix = extractIsoCode(menuEntry);
		boolean loaded = false;
		ImageView flag = (ImageView) view.findViewById(R.id.flag);
		if (targetPrefix != null) {
			try {
				flag.setImageBitmap(loadFlagBitmap(String.format("flags/%s.png",
						targetPrefix)));
				loaded = true;
			} catch (Throwable e) {
				String.format(
						"RegistrationActivity error loading flag for prefix:%s e:%s",
						targetPrefix, e);
				Log2.warning();
			}
		}
		// Recycled views would otherwise keep the previous country's flag.
		if (!loaded) {
			flag.setImageBitmap(null);
		}
	}

	/**
	 * Loads flag bitmap from assets.
	 * 
	 * @param path
	 *            of bitmap
	 * @return loaded bitmap or exception
	 * @throws IOException
	 *             if load fails
	 */
	private Bitmap loadFlagBitmap(String path) throws IOException {
		AssetManager manager = context.getAssets();
		InputStream stream = null;
		try {
			stream = manager.open(path);
			return BitmapFactory.decodeStream(stream);
		} finally {
			try {
				// Throws when open fails and stream is null; the empty catch swallows that, so the
				// open failure propagates.
				stream.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Converts country name from menu entry to be used in communication.
	 * 
	 * @param countryISO
	 *            menu entry which is in form: "Afghanistan (+93) [AF]" This is
	 *            the one as shown in menu.
	 * @return country name - "Afghanistan"
	 */
	public static String getCountryName(String countryISO) {
		if (countryISO != null) {
			// Throws when the entry has no " (" because indexOf returns -1.
			countryISO = countryISO.substring(0, countryISO.indexOf(" ("));
		}
		return countryISO;
	}
}
