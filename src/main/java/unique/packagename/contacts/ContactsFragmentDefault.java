package unique.packagename.contacts;

import android.content.Context;

/**
 * Contacts fragment in default mode, without a title.
 */
public final class ContactsFragmentDefault extends ContactPicker {

	@Override
    public final String getTitle(final Context context) {
        // A null title means no title is shown.
        return null;
    }
}
