package unique.packagename.registration;

import android.content.Context;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Resolves the countries of an international number from the entries of the countries_list
 * resource, each entry holding a "(+code)" part.
 */
public class CountryCodeResolver
{
	private Context context;
	private static String phonePattern = "^[0-9\\-#\\+\\*\\(\\)]+$";
	public CountryCodeResolver(final Context context) { this.context = context; }

	public final Country[] parseCountries(String intnlNum)
	{
		Country[] toRet = null;
		// Numbers shorter than 5 characters, or with no "+", "00" or "011" prefix, yield null
		// rather than an empty array.
		if (intnlNum.length() >= 5)
		{
			if (intnlNum.startsWith("+"))
			{
				// skip the plus sign
				toRet = matchCountries(intnlNum.substring(1));
			}
			else if (intnlNum.startsWith("00"))
			{
				// skip the 00
				toRet = matchCountries(intnlNum.substring(2));
			}
			else if (intnlNum.startsWith("011"))
			{
				// skip the 011
				toRet = matchCountries(intnlNum.substring(3));
			}
		}

		return (toRet);
	}

	/**
	 * Obtain the countries whose calling code matches the longest matching
	 * prefix of the first 3 digits.
	 *
	 * @param intnlNum	the digits following the international calling prefix
	 * @return		the corresponding countries
	 */
	private Country[] matchCountries(String intnlNum)
	{
		// Only checked when assertions are enabled; the caller allows 5 characters, so after
		// stripping the prefix 2 digits can reach here, so at most 3 digits are taken.
		assert(intnlNum.length() > 5);
		String idNum = intnlNum.substring(0, Math.min(3, intnlNum.length()));
		ArrayList<String> countries = new ArrayList<String>();
		StringBuilder prefixBuilder = new StringBuilder();
		prefixBuilder.append(Character.getNumericValue(idNum.charAt(0)));
		// Starts from the one-digit code, e.g. "1" for "1416...", which also matches every "+1x"
		// entry.
		countries = getCountriesByCode(Character.getNumericValue(idNum.charAt(0)));
		/*
		 * From the initial countries, further pre-filter the country list by
		 * constructing the cumulated code prefix
		 */
		for (int i = 1; i < (idNum.length()) && countries.size() > 1; i++)
		{
			ArrayList<String> newCountries = new ArrayList<String>();
			if (!Character.isDigit(idNum.charAt(i)))
				break;
			prefixBuilder.append(Character.getNumericValue(idNum.charAt(i)));
			// Narrows with a longer code, e.g. "14" then "141"; a longer code with no entries
			// keeps the last non-empty set.
			newCountries = getCountriesByCode(Integer.parseInt(prefixBuilder.toString()));
			if (newCountries.size() > 0)
				countries = newCountries;
			else
				break;
		}
		Country[] toRet = new Country[countries.size()];
		for (int i = 0; i < toRet.length; i++)
		{
			toRet[i] = new Country(this, countries.get(i));
		}

		return (toRet);
	}

	private ArrayList<String> getCountriesByCode(final int countryCode)
	{
		ArrayList<String> toRet = new ArrayList<String>();
		if (countries == null)
			countries = context.getResources().getStringArray(R.array.countries_list);

		for (int cNt = 0; cNt < countries.length; cNt++)
		{
			// match the code for all countries
			if (countries[cNt].contains("+" + countryCode))
				toRet.add(countries[cNt]);
		}

		return (toRet);
	}

	/**
	 * Cached country list
	 */
	private String[] countries;

	/**
	 * True only for a non-null, non-empty result.
	 */
	public static final boolean hasCountries(final Country[] countries)
	{
		return ((countries != null) && (countries.length > 0));
	}

	public static final boolean matchesPhonePattern(String trimmedNumber) {
		return (Pattern.matches(phonePattern, trimmedNumber));
	}
}
