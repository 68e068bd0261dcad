package unique.packagename.registration;

public final class InputValidator
{
	/**
	 * Obtain whether the passed in string has upper and lower case letters
	 * and at least one digit.
	 *
	 * @param rawInput
	 *            the input to test
	 * @return whether the input is a wanted form
	 */
	public static final boolean hasUpperLowerDigit(final String rawInput)
	{
		// Each of the three scans stops at its first hit; any non-letter, non-digit characters are
		// ignored.
		boolean toRet = false;
		boolean hasUpper = false;
		boolean hasLower = false;
		boolean hasDigit = false;

		for (final char c : rawInput.toCharArray())
		{
			if (Character.isUpperCase(c))
			{
				hasUpper = true;
				break;
			}
		}
		for (final char c : rawInput.toCharArray())
		{
			if (Character.isLowerCase(c))
			{
				hasLower = true;
				break;
			}
		}
		for (final char c : rawInput.toCharArray())
		{
			if (Character.isDigit(c))
			{
				hasDigit = true;
				break;
			}
		}

		if (hasUpper && hasLower && hasDigit)
			toRet = true;

		return (toRet);
	}



	/**
	 * Check if a string is a number from 1000 to 9999
	 *
	 * @param toCheck
	 * 			The string to check
	 * @return True if it is a four digit number, false otherwise
	 */
	public static final boolean isFourDigitNumber(String toCheck)
	{
		boolean toRet = false;
		// Unparseable input leaves 0, which fails the range check, so null or non-numeric input
		// returns false rather than throwing.
		int value = 0;
		try
		{
			value = Integer.parseInt(toCheck);
		}
		catch (Exception ex)
		{
			// not a number, value stays 0
		}

		// Signs are accepted by parseInt, so "+1234" passes, while "0999" does not.
		if(1000 <= value && value <= 9999)
			toRet =  true;

		return toRet;
	}
}
