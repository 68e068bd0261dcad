/*
 * Lists the actions offered for one group chat member as string resource ids, chosen once in the
 * constructor from the member's contact status and whether the viewer is an admin. getView formats
 * each id with the member's name, so every option string takes one argument. getItem returns the
 * id, so click handling can match it against the string resources.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.messages.groupchat.GroupChatContact;

public final class GroupChatOptionsAdapter
		extends BaseAdapter {

	final GroupChatDrawer drawer;
	private List<Integer> options;
	private Context context;
	private GroupChatContact contact;

	public GroupChatOptionsAdapter(GroupChatDrawer groupChatDrawer, Context context, boolean isAdmin, GroupChatContact contact) {
		this.options = new ArrayList<>();
		this.drawer = groupChatDrawer;
		this.context = context;
		this.contact = contact;

		// A contact id of -1 marks a member who is not in the contacts; that member is offered
		// adding instead of a profile.
		if (contact.contactId == -1) {
			this.options.add(R.string.gc_add_to_contacts);
		} else {
			this.options.add(R.string.gc_view_profile);
		}
		this.options.add(R.string.gc_message);
		this.options.add(R.string.gc_call);

		// An admin viewing another saved, non-admin member gets five rows: view profile, message,
		// call, make admin and kick.
		if (isAdmin) {
			this.options.add(contact.isAdmin ? R.string.gc_remove_admin : R.string.gc_make_admin);
			// Admins are not offered kicking themselves, matched by login.
			if (!contact.memberLogin.equals(VippieApplication.getSettings().getUsername())) {
				this.options.add(R.string.gc_kick);
			}
		}
	}

	@Override
	public final int getCount() {
		return this.options.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.options.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.drawer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params from the row's root element are not
			// applied.
			v = vi.inflate(R.layout.gc_member_option_list_row, null);
		}

		TextView itemTextView = (TextView) v.findViewById(R.id.gc_member_option_item);
		int itemId = (Integer) this.getItem(position);
		// The kick option is drawn in red, and every other row is set back to black, so recycled
		// rows lose the red.
		if (itemId == R.string.gc_kick) {
			Log2.debug();
			itemTextView.setTextColor(this.drawer.getResources().getColor(R.color.vippie_red));
		} else {
			itemTextView.setTextColor(this.drawer.getResources().getColor(R.color.vippie_black));
		}

		// Members with a contact id are labelled by display name; others by their login.
		if (this.contact.contactId >= 0) {
			itemTextView.setText(this.context.getString(itemId, this.contact.displayName2));
		} else {
			itemTextView.setText(this.context.getString(itemId, this.contact.memberLogin));
		}

		return v;
	}
}
