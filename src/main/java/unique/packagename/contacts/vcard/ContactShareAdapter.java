/*
 * Renders the phone numbers and emails taken from a contact's vCard as rows that can be checked,
 * for choosing which properties to share. ContactShareFragment supplies the list and reads the
 * selected positions back with getItem, so row positions must match list order.
 */
package unique.packagename.contacts.vcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import ezvcard.property.Email;
import ezvcard.property.Telephone;
import ezvcard.property.VCardProperty;

import java.util.List;

/**
 * List adapter which is used for properties selection when preparing to share one of the contacts.
 */
final class ContactShareAdapter extends ArrayAdapter<VCardProperty>
{
	final ContactShareFragment fragment;
	/** To effectively create views from XML. */
	private final LayoutInflater inflater;

	public ContactShareAdapter(ContactShareFragment fragment, Context context, List<VCardProperty> contacts)
	{
		super(context, 0, contacts);
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		VCardProperty contact = getItem(position);
		// Rows are recycled. A new row is inflated only when there is none to reuse, so every
		// branch below must set all three views.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.contact_details_share_row, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView type = (TextView) convertView.findViewById(R.id.type);
		if (contact instanceof Telephone)
		{
			image.setImageResource(R.drawable.ic_call_log_io_selected);
			Telephone number = (Telephone) contact;
			name.setText(number.getText());
			// Only the first type of the property is shown, such as a phone's "cell"; when the
			// property has none, the type text is not set.
			if (number.getTypes().size() > 0)
			{
				type.setText(number.getTypes().iterator().next().getValue());
			}
		}
		else if (contact instanceof Email)
		{
			image.setImageResource(R.drawable.platform_pc);
			Email email = (Email) contact;
			name.setText(email.getValue());
			if (email.getTypes().size() > 0)
			{
				type.setText(email.getTypes().iterator().next().getValue());
			}
		}
		else
		{
			// Other property kinds are shown as a blank row with no image.
			image.setImageResource(0);
			name.setText("");
			type.setText("");
		}
		return convertView;
	}
}
