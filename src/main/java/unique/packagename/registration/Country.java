package unique.packagename.registration;

/**
 * One parsed countries_list entry, of the form "name (+code) prefix".
 */
public final class Country
{
	public Country(final CountryCodeResolver parentResolver, String entry)
	{
		this.owner = parentResolver;
		this.entry = entry;
		// The constructor needs "(+" and a later ")" in the entry, or substring and parseInt
		// throw.
		final int prefixStart = entry.indexOf("(+");
		final int prefixEnd = entry.indexOf(")", prefixStart);
		this.name = entry.substring(0, prefixStart).trim();
		this.countryCode = Integer.parseInt(entry.substring(prefixStart + 2, prefixEnd));
		this.prefix = entry.substring(prefixEnd + 1).trim();
	}

	/**
	 * Obtain the country's ISO code, that is the prefix without its enclosing brackets
	 */
	public final String getIsoCode()
	{
		// Expects the prefix to be one bracketed token, at least two characters long.
		String toRet = prefix.substring(1); // skip the opening parenthesis
		return (toRet.substring(0, (toRet.length() - 1))); // skip the closing parenthesis
	}

	final CountryCodeResolver owner;

	@Override
	public final String toString()
	{
		return ("Country [name=" + this.name + ", countryCode=" + this.countryCode + ", prefix=" + this.prefix + "]");
	}

	public int countryCode;

	private String name;

	private String prefix;

	String entry;
}
