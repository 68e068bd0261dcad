/*
 * A custom vCard property that pairs a contact id with an optional login; ContactIdPropertyScribe
 * reads and writes it as X-ID.
 */
package unique.packagename.contacts.vcard;

import ezvcard.property.VCardProperty;

public class ContactIdProperty extends VCardProperty
{
	public String login;
	public long contactId;

	public static ContactIdProperty create(long contactId, String login)
	{
		ContactIdProperty ret = new ContactIdProperty();
		ret.contactId = contactId;
		ret.login = login;
		return ret;
	}
}
