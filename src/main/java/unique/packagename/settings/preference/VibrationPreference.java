/*
 * Shows labels from a string array while storing each choice as the decimal ordinal of a
 * VibrationType. Every constructor calls populateEntries, which requires the array and the enum to
 * have the same length. getVibrationType and setVibrationType convert between the stored string
 * and the enum. The raw getValue and setValue are marked deprecated so callers use the typed pair
 * instead.
 */
package unique.packagename.settings.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.northeastvoip.ocy.R;

public class VibrationPreference extends ListPreference {
	public VibrationPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyle) {
		super(context, attrs, defStyleAttr, defStyle);
		this.populateEntries();
	}

	public VibrationPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.populateEntries();
	}

	public VibrationPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.populateEntries();
	}

	public VibrationPreference(final Context context) {
		super(context);
		this.populateEntries();
	}

	private void populateEntries() {
		this.setEntries(this.getContext().getResources().getStringArray(R.array.vibration_strings));
		final VibrationType[] values = VibrationType.values();

		// A mismatch throws during construction, so a row that fails this check never appears on
		// screen.
		if (this.getEntries().length != values.length)
			throw new IllegalArgumentException("Values and entries length must be the same. Entries: " + this.getEntries().length + " values: "
					+ values.length);

		final String[] entryValues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// For example, TYPE_SHORT, the third constant, is stored as "2".
			entryValues[i] = String.valueOf(values[i].ordinal());
		}
		this.setEntryValues(entryValues);
	}

	/**
	 * There is no range check; an index outside the enum throws ArrayIndexOutOfBoundsException.
	 */
	public static VibrationType fromIndex(final int index) {
		return VibrationType.values()[index];
	}

	public final VibrationType getVibrationType() {
		final String value = this.getValue();
		// Linear search over the ordinals. A null or unknown value such as "7" falls through to
		// TYPE_DEFAULT.
		for (int i = 0; i < VibrationType.values().length; i++) {
			if (String.valueOf(VibrationType.values()[i].ordinal()).equals(value)) {
				return VibrationType.values()[i];
			}
		}
		return VibrationType.TYPE_DEFAULT;
	}

	public final void setVibrationType(final VibrationType type) {
		this.setValue(String.valueOf(type.ordinal()));
	}

	/**
	 * Kept only to mark raw string access as discouraged; it adds no behavior.
	 */
	@Override
	@Deprecated
	public String getValue() {
		return super.getValue();
	}

	@Override
	@Deprecated
	public void setValue(final String value) {
		super.setValue(value);
	}
}
