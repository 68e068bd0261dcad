/*
 * Each constant holds a pattern of time values. Its ordinal is what VibrationPreference stores, so
 * reordering the constants changes the meaning of saved settings.
 */
package unique.packagename.settings.preference;

public enum VibrationType
{	

	TYPE_OFF(new long[]{0l, 0l, 0l}),
	TYPE_DEFAULT(new long[]{0l, 400l, 400l}),
	TYPE_SHORT(new long[]{0l, 300l, 300l, 300l, 300l}),
	TYPE_LONG(new long[]{0l, 600l, 600l, 600l, 600l});

	long[] vibrationTimeParrent;
	
	private VibrationType(final long[] vibrationTime) 
	{
		this.vibrationTimeParrent = vibrationTime;
	}	
	/**
	 * Returns the constant's own array, so a caller that modifies it changes the pattern for
	 * everyone.
	 */
	public final long[] getVibrationTime() 
	{
		return vibrationTimeParrent;
	}
	public final String getStringValue()
	{
		return String.valueOf(this.ordinal());
	}
}
