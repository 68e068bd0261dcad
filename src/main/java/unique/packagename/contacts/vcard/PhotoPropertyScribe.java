/*
 * Converts PhotoProperty to and from the X-PHOTO vCard property. The value is written as two
 * semicolon-separated items, the TYPE first and the reference second, and parsing reads them back
 * in that order.
 */
package unique.packagename.contacts.vcard;

import android.text.TextUtils;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.CannotParseException;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.List;

public final class PhotoPropertyScribe extends VCardPropertyScribe<PhotoProperty>
{
	public PhotoPropertyScribe()
	{
		super(PhotoProperty.class, "X-PHOTO");
	}

	@Override
	protected final VCardDataType _defaultDataType(VCardVersion version)
	{
		return null;
	}

	@Override
	protected final PhotoProperty _parseText(String value, VCardDataType dataType, VCardVersion version, VCardParameters parameters, List<String> warnings)
	{
		return parseValue(value);
	}

	@Override
	protected final String _writeText(PhotoProperty property, VCardVersion version)
	{
		PhotoProperty photoProperty = property;
		ShareMode mode = photoProperty.type;
		List parts = new ArrayList<Object>();
		// Example output: mode LOGIN with value "user1" gives "TYPE=LOGIN;user1".
		parts.add("TYPE=" + mode.name());
		parts.add(photoProperty.value);
		return structured(parts.toArray());
	}

	/**
	 * The first item is always consumed as the type. When it is not "TYPE=<mode name>", or names
	 * no ShareMode constant, the type stays ATT_ID and an unknown name is logged. The second item
	 * is the reference. A missing first item or an empty second item throws CannotParseException.
	 * For example, "TYPE=ATT_ID;123" gives ATT_ID with "123".
	 */
	private static PhotoProperty parseValue(String input)
	{
		PhotoProperty ret = null;
		VCardPropertyScribe.SemiStructuredIterator reader = semistructured(input);
		String line = reader.next();
		if (line == null)
		{
			throw new CannotParseException("Property value is blank.");
		}
		ShareMode type = ShareMode.ATT_ID;
		if (line.startsWith("TYPE"))
		{
			String[] parts = line.split("=");
			if (parts.length == 2)
			{
				try
				{
					type = ShareMode.valueOf(parts[1]);
				}
				catch (IllegalArgumentException e)
				{
					Log2.warning();
				}
			}
		}
		line = reader.next();
		if (TextUtils.isEmpty(line))
		{
			throw new CannotParseException("Property value is blank.");
		}
		ret = PhotoProperty.create(type, line);
		return ret;
	}
}
