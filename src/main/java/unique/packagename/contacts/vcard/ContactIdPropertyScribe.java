/*
 * Converts ContactIdProperty to and from the X-ID vCard property. The value is a
 * semicolon-separated list of KEY=value items. Writing and parsing use the same two keys, so a
 * written property can be read back.
 */
package unique.packagename.contacts.vcard;

import android.text.TextUtils;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.CannotParseException;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

import java.util.ArrayList;
import java.util.List;

public final class ContactIdPropertyScribe extends VCardPropertyScribe<ContactIdProperty>
{
	public ContactIdPropertyScribe()
	{
		super(ContactIdProperty.class, "X-ID");
	}

	@Override
	protected final VCardDataType _defaultDataType(VCardVersion version)
	{
		return null;
	}

	@Override
	protected final ContactIdProperty _parseText(String value, VCardDataType dataType, VCardVersion version, VCardParameters parameters, List<String> warnings)
	{
		// Defaults hold for absent items: with no CONTACT_ID item the id stays -1, and with no
		// LOGIN item the login stays null. An item is used only when splitting on "=" gives
		// exactly two parts, so a value that itself contains "=" is ignored. A non-numeric id
		// throws NumberFormatException from parseLong. Example: "LOGIN=user1;CONTACT_ID=42" parses
		// to login "user1" and id 42.
		String login = null;
		long contactId = -1;
		VCardPropertyScribe.SemiStructuredIterator reader = semistructured(value);
		while (true)
		{
			String line = reader.next();
			if (line == null)
			{
				break;
			}
			if (line.startsWith("LOGIN"))
			{
				String[] parts = line.split("=");
				if (parts.length == 2)
				{
					login = parts[1];
				}
			}
			else if (line.startsWith("CONTACT_ID"))
			{
				String[] parts = line.split("=");
				if (parts.length == 2)
				{
					contactId = Long.parseLong(parts[1]);
				}
			}
		}
		return ContactIdProperty.create(contactId, login);
	}

	@Override
	protected final String _writeText(ContactIdProperty property, VCardVersion version)
	{
		ContactIdProperty contactIdProperty = property;
		List<String> fields = new ArrayList<String>();
		// An empty or null login is left out, so the id alone is written, e.g. "CONTACT_ID=42".
		// Otherwise the output is "LOGIN=user1;CONTACT_ID=42".
		if (!TextUtils.isEmpty(contactIdProperty.login))
		{
			fields.add("LOGIN=" + contactIdProperty.login);
		}
		fields.add("CONTACT_ID=" + contactIdProperty.contactId);
		return structured(fields.toArray());
	}
}
