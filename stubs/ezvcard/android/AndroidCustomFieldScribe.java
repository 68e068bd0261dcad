// Stand-in for ez-vcard-android's AndroidCustomFieldScribe (not on Maven Central): reads and
// writes X-ANDROID-CUSTOM properties, keeping their value as written.
package ezvcard.android;

import java.util.List;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;
import ezvcard.property.VCardProperty;

public class AndroidCustomFieldScribe extends VCardPropertyScribe<AndroidCustomFieldScribe.AndroidCustomField> {

	/** An X-ANDROID-CUSTOM property: the Android data row written as structured text. */
	public static class AndroidCustomField extends VCardProperty {
		public String value;
	}

	public AndroidCustomFieldScribe() {
		super(AndroidCustomField.class, "X-ANDROID-CUSTOM");
	}

	@Override
	protected VCardDataType _defaultDataType(VCardVersion version) {
		return VCardDataType.TEXT;
	}

	@Override
	protected String _writeText(AndroidCustomField property, VCardVersion version) {
		return property.value;
	}

	@Override
	protected AndroidCustomField _parseText(String value, VCardDataType dataType, VCardVersion version,
			VCardParameters parameters, List<String> warnings) {
		AndroidCustomField field = new AndroidCustomField();
		// The text is kept whole as one string, unlike ez-vcard-android, which splits it into a
		// MIME type and a list of values.
		field.value = value;
		return field;
	}
}
