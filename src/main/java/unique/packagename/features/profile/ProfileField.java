/*
 * Preference keys for profile values, where each key is the constant's own name.
 */
package unique.packagename.features.profile;

import unique.packagename.settings.PreferenceItem;
import unique.packagename.settings.SettingType;

enum ProfileField implements PreferenceItem {
	LOGIN, FIRST_NAME, LAST_NAME, EMAIL, PHONE, COUNTRY_ISO, PREFIX(0L), CITY, TIME_ZONE,

	AVATAR_TIMESTAMP(0L), PRESENCE_STATUS(2L), PRESENCE_TEXT;

	private String mDefaultValue = "";

	private int type = SettingType.STRING;

	ProfileField() {
	}

	/**
	 * Numeric constants store their default as a decimal string, so PRESENCE_STATUS(2L) gives "2"
	 * with type NUMBER, while the other constants keep "" with type STRING.
	 */
	ProfileField(long value) {
		this.mDefaultValue = Long.toString(value);
		this.type = SettingType.NUMBER;
	}

	@Override
	public final String getKey() {
		return name();
	}

	@Override
	public final String getDefaultValue() {
		return this.mDefaultValue;
	}

	public final int getType() {
		return this.type;
	}
}
