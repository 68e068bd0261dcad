package unique.packagename.contacts.vcard;

import android.text.TextUtils;

import ezvcard.a.a.bi;
import ezvcard.a.a.bl;
import ezvcard.b.l;
import ezvcard.c.bg;

import java.util.ArrayList;
import java.util.List;

public final class ContactIdPropertyScribe extends bi
{
	public ContactIdPropertyScribe()
	{
		// Registers this scribe for ContactIdProperty under the X-ID property name.
		super(ContactIdProperty.class, "X-ID");
	}

	@Override
	protected final ezvcard.f a(ezvcard.g version)
	{
		return null;
	}

	@Override
	protected final bg a(String value, ezvcard.f dataType, ezvcard.g version, l parameters, List warnings)
	{
		// Fields may come in any order. Missing fields leave a null login and a contact id of -1.
		String login = null;
		long contactId = -1;
		bl reader = f(value);
		while (true)
		{
			String line = reader.a();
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
					// A value that is not a number throws NumberFormatException here.
					contactId = Long.parseLong(parts[1]);
				}
			}
		}
		return ContactIdProperty.create(contactId, login);
	}

	@Override
	protected final String a(bg property, ezvcard.g version)
	{
		ContactIdProperty contactIdProperty = (ContactIdProperty) property;
		List<String> fields = new ArrayList<String>();
		// An empty login is left out, so parsing it back gives a null login.
		if (!TextUtils.isEmpty(contactIdProperty.login))
		{
			fields.add("LOGIN=" + contactIdProperty.login);
		}
		fields.add("CONTACT_ID=" + contactIdProperty.contactId);
		return a(fields.toArray());
	}
}
