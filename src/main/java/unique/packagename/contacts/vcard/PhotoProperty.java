/*
 * A custom vCard property holding a photo reference: a ShareMode that says what the value is, plus
 * the value itself.
 */
package unique.packagename.contacts.vcard;

import ezvcard.property.VCardProperty;

public class PhotoProperty extends VCardProperty
{
	public ShareMode type = ShareMode.ATT_ID;
	public String value;

	public static PhotoProperty create(ShareMode type, String value)
	{
		PhotoProperty ret = new PhotoProperty();
		ret.type = type;
		ret.value = value;
		return ret;
	}
}
