/*
 * Turns a code into a display name by scanning a string-array resource for the row that contains
 * the code as "[XX]". The name is the text before " (" in that row, and an unmatched code gives
 * "".
 */
package unique.packagename.util;

import android.content.Context;

import com.northeastvoip.ocy.R;

import com.jalvatra.log.Log2;

public final class CountryNameResolver {

	private Context context;
	private String[] countryNames;

	public CountryNameResolver(Context context) {
		this.context = context;
		countryNames = context.getResources().getStringArray(R.array.countries_list);
	}

	/**
	 * Resolve country name from country code.
	 */
	public final String getCountryName(String language) {
		for(int i = 0;i < countryNames.length; i++){
			String row = countryNames[i];
			// Only the argument is upper-cased, so "ab" and "AB" both match a row holding "[AB]",
			// but a lower-case tag in a row never matches.
			if (row.contains("[" + language.toUpperCase() + "]")){
				return parseCountryName(row);
			}
		}
		return "";
	}

	private static String parseCountryName(String row) {
		String countryName = "";
		try{
			// "(" must be at index 2 or later, so a row without "(" or with it at index 0 or 1
			// gives "". For example, "Name (x) [AB]" has "(" at 5 and yields substring(0, 4) =
			// "Name".
			if (row.indexOf("(") - 1 > 0) countryName = row.substring(0, row.indexOf("(") - 1);
		}catch(Exception e){
			Log2.warning("Error getting country name from row", e);
		}
		return countryName;
	}
}
