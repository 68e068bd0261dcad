package unique.packagename.contacts.vcard;

/**
 * Shared contact's photo is referenced either by the ID of an uploaded attachment ({@link ShareMode#ATT_ID})
 * or by the login of this contact ({@link ShareMode#LOGIN}).
 */
public enum ShareMode
{
	/**
	 * Photo was uploaded and the value is the attachment ID.
	 */
	ATT_ID,
	LOGIN
}
