/*
 * Feeds a Spinner with one row per country key of an offer map, showing a flag image from the app
 * assets and the resolved display name. The constructor copies the map into a TreeMap ordered by
 * display name and snapshots its keys into sortedKeys, which getCount and getItem index by
 * position. Closed and dropdown rows both go through bindView.
 */
package unique.packagename.features.did;

import android.content.Context;
import android.content.res.AssetManager;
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
import java.util.Comparator;
import java.util.TreeMap;

import unique.packagename.util.CountryNameResolver;

public class CountrySpinnerAdapter implements SpinnerAdapter {
	/**
	 * Keys in display-name order, captured once in the constructor; later changes to the countries
	 * map are not reflected here.
	 */
	protected String[] sortedKeys;
	protected Context context;
	CountryNameResolver countryNames;
	
	protected TreeMap<String,DidOffer[]> countries;
	
	public CountrySpinnerAdapter(Context context, TreeMap<String,DidOffer[]> countryOffers) {
		this.context = context;
		countryNames = new CountryNameResolver(this.context);
		// sorts country keys by their display name
		countries = new TreeMap<String, DidOffer[]>(new Comparator<String>() {
			public int compare(String lhs, String rhs) {
				// Names are resolved on every comparison; two keys whose names compare equal count
				// as one key, so putAll keeps a single entry for them.
				return countryNames.getCountryName(lhs).compareTo(countryNames.getCountryName(rhs));
			}}
		);
		
		countries.putAll(countryOffers);
		sortedKeys = new String[countries.size()];
		countries.keySet().toArray(sortedKeys);
	}
	
	public final TreeMap<String, DidOffer[]> getCountries() {
		return countries;
	}
	
	public  int getCount() {
		return sortedKeys == null ? 0 : sortedKeys.length;
	}

	
	public  Object getItem(int pos) {
		return sortedKeys[pos];
	}

	
	public  long getItemId(int position) {
		// Every row reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	
	public  boolean hasStableIds() {
		return false;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		return getClosedView(position, convertView);
	}
	
	
	public int getItemViewType(int position) {
		return 0;
	}

	
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.did_spiner_droped, null);
		}
		bindView(position, convertView);
		return convertView;
	}

	
	public int getViewTypeCount() {
		return 1;
	}

	
	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	protected View getClosedView(int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.did_spiner_closed, null);
		}
		bindView(position, convertView);
		return convertView;
	}
	
	/**
	 * Looks up the key for the row, and when it is non-null shows its name and loads flags/<key in
	 * lower case>.png from assets, e.g. key "PL" reads flags/pl.png; a null key leaves the text
	 * empty and the flag untouched.
	 */
	private void bindView(final int position, View convertView) {
		String prefix = (String) getItem(position);
		String countryName = "";
		if (prefix != null) {
			countryName = countryNames.getCountryName(prefix);
			final ImageView flagImage = (ImageView) convertView.findViewById(R.id.flag);
			flagImage.setVisibility(View.VISIBLE);
			
			boolean set = false;
			if (prefix != null) {
				try {
					prefix = prefix.toLowerCase();
					Bitmap flag = loadFlag(String.format("flags/%s.png", prefix));
					flagImage.setImageBitmap(flag);
					set = true;
				} catch (Throwable e) {
					String.format("RegistrationActivity error loading flag for prefix:%s e:%s", prefix, e);
					Log2.warning();
				}
			}
			// Any failure loading the flag clears the image, so a recycled row does not keep
			// another country's flag.
			if (!set) {
				flagImage.setImageBitmap(null);
			}
		}
		TextView textView = (TextView) convertView.findViewById(R.id.did_spiner_text);
		textView.setText(countryName);
	} 
	
	/**
	 * Observers are not stored, so the spinner is never told of data changes; the data is fixed at
	 * construction.
	 */
	public  void registerDataSetObserver(DataSetObserver observer) {
	}
	
	
	public  void unregisterDataSetObserver(DataSetObserver observer) {
	}
	
	private  Bitmap loadFlag(String fileName) throws IOException {
		AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        
		try {
			istr = assetManager.open(fileName);
			bitmap = BitmapFactory.decodeStream(istr);
			
		} finally {
			try {
				istr.close();
			} catch (Exception e2) {
			}
		}
		
		return bitmap;
	}
}
