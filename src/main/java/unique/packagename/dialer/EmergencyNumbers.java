/*
 * Checks whether a number equals one of a fixed list of short emergency codes. Only exact matches
 * count, and null yields false.
 */
package unique.packagename.dialer;

public final class EmergencyNumbers {

	public static boolean isEmergencyNumber(String number) {
		final String emergencyNumbers[] = { "112", "911", "000", "08", "110",
				"999", "118", "119" };
		boolean emergency = false;
		for (String emergencyNumber : emergencyNumbers) {
			if (emergencyNumber.equals(number)) {
				emergency = true;
				break;
			}
		}
		return emergency;
	}

}
