package unique.packagename.contacts;

import android.widget.LinearLayout;

/**
 * Layout container holding layout objects used by {@link ContactInfoFragment}.
 */
final class ContactLayoutHolder {
    /**
     * Row layouts for one info fragment; filled after construction.
     */
    final ContactInfoFragment owner;
    LinearLayout headerRow;
    LinearLayout bodyRow;
    LinearLayout footerRow;
    LinearLayout actionRow;
    LinearLayout extraRow;

    ContactLayoutHolder(ContactInfoFragment owner) {
        this.owner = owner;
    }
}
