/*
 * Binds one Account2 to a recycled list row. newView fills the highlighted name, avatar, action
 * checkbox, presence badge and text, and call, video and message listeners, all using a SipUri
 * built from the contact's resolved number and the number chosen at numberIndex. matches applies a
 * type filter and then a text filter, trying three steps in turn: query words as prefixes of name
 * words, query digits as phone-keypad letters, and number prefixes. It records character ranges in
 * highlights and stores the filter, and newView paints them only when that filter is set, so
 * matches must run before newView for highlighting to appear.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.CheckableRelativeLayout;

public class ContactListRow extends ContactItem {
    Account2 contact;
    /**
     * Rebuilt by each call to matches; the ranges are start and end offsets into the lower-cased
     * contact.name.
     */
    public final List<SelectionRange> highlights = new LinkedList<SelectionRange>();
    /**
     * Set through bind and read by ContactCheckClickListener when the action frame is tapped.
     */
    ContactSelectionListener2 selectionListener;
    /**
     * Drives whether the actions layout replaces the name texts and what the action checkbox
     * shows.
     */
    boolean checked = false;
    /**
     * Set through setSelectedState and used only when newView is asked to show the selection
     * checkbox.
     */
    private boolean selectionEnabled;
    /**
     * Starts true; isHeader turns it off, which hides the action checkbox and skips its click
     * listener.
     */
    private boolean actionsVisible = true;
    private ContactAvatarProvider dataSource;
    /**
     * The last filter given to matches, or null when it was null or blank.
     */
    private String filterText;

    public ContactListRow(Account2 contact, ContactAvatarProvider dataSource) {
        this.contact = contact;
        this.dataSource = dataSource;
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, View convertView, boolean showCheck, int numberIndex, int position,
                        boolean vippieNumber) {

        // Shared highlight colour and phone type labels
        if (!SharedState.enabled) {
            // Resource values are loaded into SharedState while its enabled flag is false; count
            // is used below as the highlight background colour.
            SharedState.count = context.getResources().getColor(R.color.contact_list_text_sel);
            SharedState.firstLabel = context.getString(R.string.phone_type_sip_uri_short);
            SharedState.secondLabel = context.getString(R.string.phone_type_mobile_short);
            SharedState.thirdLabel = context.getString(R.string.phone_type_home_short);
            SharedState.fourthLabel = context.getString(R.string.phone_type_work_short);
            SharedState.fifthLabel = context.getString(R.string.phone_type_other_short);
        }

        // Pick number
        String number = "";
        // number stays empty unless at least one URI matches numberIndex and findNumber returns
        // one.
        if (ContactNumberUtil.countMatching(contact, numberIndex) > 0) {
            SipUri uri = ContactNumberUtil.findNumber(contact, numberIndex);
            if (uri != null) {
                number = uri.user;
            }
        }

        // Picking my number

        String myNumber = VippieApplication.getSipManager().getContactsSync().resolveNumber(contact);

        // A null resolved number becomes an empty string before it is passed to the server lookup
        // and SipUri.create.
        if (myNumber == null) {
            myNumber = "";
        }

        SipUri from = SipUri.create(myNumber, SipServersManager.getServerForNumber(myNumber), number, "");

        // Pick layout
        ContactViewHolder holder;

        // A fresh view is inflated only when there is nothing to recycle; a recycled view must
        // come from this layout, because its holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_list_row, null);

            holder = new ContactViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.avatar_image);
            holder.badge = (ImageView) convertView.findViewById(R.id.avatar_status_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.contacts_row_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.contacts_row_im_icon);
            holder.secondaryText = (TextView) convertView.findViewById(R.id.contacts_row_presence);
            holder.actionsLayout = (LinearLayout) convertView.findViewById(R.id.contact_actions_layout);
            holder.presenceIcon = (ImageView) convertView.findViewById(R.id.contact_actions_call);
            holder.muteIcon = (ImageView) convertView.findViewById(R.id.contact_actions_sms);
            holder.avatarIcon = (ImageView) convertView.findViewById(R.id.contact_actions_video);

            holder.secondCheckBox = (CheckBox) convertView.findViewById(R.id.contacts_select_contact);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contacts_actions);
            holder.frame = (FrameLayout) convertView.findViewById(R.id.contacts_actions_clicable);
            holder.container = (CheckableRelativeLayout) convertView.findViewById(R.id.contacts_list_parent_layout);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Title

        TextView titleField = holder.nameText;
        // Falls back to the default contact name string when no display name can be resolved.
        String name = VippieApplication.resolveDisplayName(contact, context.getResources().getString(R.string.contact_name_default));
        SpannableString highlit = new SpannableString(name);

        // Each recorded range gets an exclusive background span; for example filter "jo" on "john
        // smith" paints characters 0 to 2.
        if (filterText != null && null != highlights) {
            for (SelectionRange highlight : highlights) {
                highlit.setSpan(new BackgroundColorSpan(SharedState.count), highlight.start, highlight.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        titleField.setText(highlit);

        // Action checkbox is shown only for entries with a number

        if (!StringUtils2.isEmpty(from.user)) {
            // Checkbox
            setActionsVisible(holder, checked);

            CheckBox action = holder.checkBox;

            // The action checkbox shows only while actionsVisible is true, which stops being the
            // case once isHeader has been called.
            if (actionsVisible) {
                action.setVisibility(View.VISIBLE);
            } else {
                action.setVisibility(View.GONE);
            }

            // The frame listener is created with this row and the current position, so the
            // selection report names the right list index.
            if (actionsVisible) {
                holder.frame.setOnClickListener(new ContactCheckClickListener(
                        this, holder, position));
            }

            // Icon
            ImageView icon = holder.photo;

            String sipCallerId = VippieApplication
                    .getSipManager().getAvatarManager().getAvatarPath(from.user);

            if (!"null".equals(sipCallerId)) {
                // Sip caller id
                loadAvatar(icon);

            } else {
                loadAvatar(icon);
            }
        } else {
            // With an empty user the action checkbox is always hidden, but the actions layout
            // still follows checked.
            setActionsVisible(holder, checked);
            holder.checkBox.setVisibility(View.GONE);

            ImageView icon = holder.photo;
            loadAvatar(icon);
        }

        // Second checkbox
        if (showCheck) {
            // In selection mode the action frame becomes INVISIBLE, keeping its space. When
            // selectionEnabled is set the container is forced checked and locked; otherwise it is
            // unlocked and keeps its current checked state.
            holder.secondCheckBox.setVisibility(View.VISIBLE);
            holder.frame.setVisibility(View.INVISIBLE);

            if (selectionEnabled) {
                holder.container.setChecked(true);
                holder.container.setEnabledToCheck(false);
            } else {
                holder.container.setEnabledToCheck(true);
                holder.container.setChecked(holder.container.isChecked());
            }
        } else {
            holder.secondCheckBox.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the row layout the same whether or not the frame is
            // shown.
            holder.frame.setVisibility(vippieNumber ? View.VISIBLE : View.INVISIBLE);
        }

        // Get overall presence status
        ImageView presenceIcon = holder.badge;
        TextView presenceText = holder.secondaryText;

        boolean markSip = false;
        boolean showStatus = false;
        // Presence is looked up only when the SipUri has a user. Its text is shown unless it is
        // blank or exactly "?".
        if (!StringUtils2.isEmpty(from.user)) {
            PresenceInfo info = VippieApplication
                    .getSipManager().getPresenceManager().getPresence(from);
            new StringBuilder("Regualar Contact entry: sipuri: ").append(from.toString())
                    .append("presence status: ").append(info.toString());
            Log2.debug();

            presenceIcon.setImageResource(info.getStatusIconRes());
            markSip = true;
            String text = info.presenceText;
            if (!StringUtils2.isBlank(text) && !text.equals("?")) {
                presenceText.setText(text);
                showStatus = true;
            }
        }
        // The badge needs both a SIP user and DeviceUtils.disabledFlag; the text needs only
        // non-blank presence.
        presenceIcon.setVisibility(markSip && DeviceUtils.disabledFlag ? View.VISIBLE : View.GONE);
        presenceText.setVisibility(showStatus ? View.VISIBLE : View.GONE);

        // Set on every bind, so a recycled view shows this row's state rather than the previous
        // row's.
        holder.checkBox.setChecked(checked);

        // New listeners are attached on every bind, each capturing this row's SipUri, so recycled
        // views call, video-call or message the right contact.
        holder.presenceIcon.setOnClickListener(new ContactCallClickListener(this, context, from));

        holder.avatarIcon.setOnClickListener(new ContactVideoClickListener(this, context, from));

        holder.muteIcon.setOnClickListener(new ContactMessageClickListener(this, context, from));

        return convertView;
    }

    private void loadAvatar(ImageView icon) {
        // A contact with a primary URI gets whatever the directory returns right away, possibly
        // null, and the callback may set a bitmap later. Without one, the row's data source
        // supplies the bitmap synchronously.
        AccountUri primary = contact.getPrimary();
        if (primary != null) {
            AvatarLoader loader = AvatarLoader.getInstance();
            loader.setAvatar(icon, VippieApplication.getContactDirectory()
                    .loadUriAvatar(primary, new ContactAvatarCallback(this, loader, icon)));
        } else {
            Bitmap bitmap = dataSource.loadAvatar(contact);
            AvatarLoader.getInstance().setAvatar(icon, bitmap);
        }
    }

    /**
     * Shows the actions layout in place of the name and presence texts when state is set.
     */
    private static void setActionsVisible(ContactViewHolder holder, boolean state) {

        if (state) {
            // Show action layout
            holder.actionsLayout.setVisibility(View.VISIBLE);

            holder.nameText.setVisibility(View.GONE);
            holder.secondaryText.setVisibility(View.GONE);

        } else {
            // Hide action layout
            holder.actionsLayout.setVisibility(View.GONE);

            holder.nameText.setVisibility(View.VISIBLE);
            holder.secondaryText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return contact.name;
    }

    /**
     * Applies the filter and records the matching ranges of the name in highlights.
     */
    @Override
    public boolean matches(String filter, int filterType) {
        // A whitespace-only filter becomes null, so only the type filter decides, and highlights
        // end up empty.
        if (filter != null && filter.trim().equals("")) {
            filter = null;
        }
        this.filterText = filter;
        boolean selected;
        // Filter type
        switch (filterType) {
            // Type 0 and any unknown type accept all contacts, type 1 needs a number resolved by
            // the contacts sync, and type 2 needs contact.enabled.
            case 0:
                selected = true;
                break;
            case 1:
                selected = VippieApplication.getSipManager().getContactsSync().resolveNumber(contact) != null;
                break;
            case 2:
                selected = contact.enabled;
                break;
            default:
                // Unsupported type
                selected = true;
                break;
        }

        // Filter text
        highlights.clear();
        String query;
        // Text matching runs only for contacts that passed the type filter, and selected is then
        // reset, so the contact must be matched again by one of the three steps.
        if (!StringUtils2.isEmpty(filter) && selected) {
            query = filter.toLowerCase();
            // reset
            selected = false;
            // split to words
            String[] words = query.split(" ");
            // clear
            highlights.clear();
            // each word
            String name;
            String[] nameWords;
            // search approach: split name into words and check each one on the beginning and then if not all
            // matched
            {
                // The name is lower-cased to compare with the lower-cased query, so both matching
                // steps ignore case on either side.
                if ((name = contact.name.toLowerCase()) != null) {
                    nameWords = name.split(" ");

                    for (int i = 0; i < nameWords.length; ++i) {
                        // go just before word
                        int start = 0;
                        for (int j = 0; j < i; ++j) {
                            // Offsets assume single spaces between name words; for "anna maria
                            // lee", word 2 starts at 5 + 6 = 11.
                            start += nameWords[j].length() + 1; // 1 for space
                        }
                        // if matched - add to highlights
                        String wordsI = nameWords[i];
                        boolean matched = false;
                        for (int j = 0; j < words.length; ++j) {
                            int index = wordsI.indexOf(words[j]);
                            // Only a match at the start of a name word counts: "ar" is found
                            // inside "maria" at index 1 but adds no range.
                            if (index == 0) {
                                // changing just for beginning
                                int end = index + words[j].length();
                                // One range is added for each query word that starts this name
                                // word.
                                highlights.add(new SelectionRange(this, start + index, start + end));
                                matched = true;
                            }
                        }

                        if (matched) {
                            selected = true;
                        }
                    }

                    // correction - if highlights number is less then words.length - then there is no way to match all
                    // words to the beginning, we can just take it as not matched
                    if (highlights.size() < words.length) {
                        // With fewer ranges than query words, not every word can have matched a
                        // word start, so the contact is rejected: "jo sm" on "john smith" gives 2
                        // ranges and passes, while "jo xy" gives 1 and fails.
                        selected = false;
                    }

                    // if not all words matched - clear highlight
                    if (!selected) {
                        highlights.clear();
                    }

                    // The keypad step walks the name words once and consumes the query words in
                    // order. A query digit matches its keypad letters, 0 matches '+', and any
                    // other character must be equal. For example "56" matches "john" as j then o,
                    // giving range 0 to 2. selected becomes true only after the last query word
                    // has matched.
                    if (!selected) {
                        // if nothing found yet, try to match the name words against phone keypad digits
                        selected = false;
                        char[] charArrayName = name.toCharArray();
                        int length = charArrayName.length;
                        int j = 0;
                        int index = 0;
                        Iterator<String> wordIterator = Arrays
                                .asList(words)
                                .iterator();
                        // split on a non-empty query always yields at least one element, so this
                        // first next() has a word to return.
                        String word = wordIterator.next();

                        while (index < length) {
                            // skip whitespace
                            while (index < length) {
                                if (isWhitespace(charArrayName[index])) {
                                    index++;
                                } else {
                                    break;
                                }
                            }
                            // find the end of the current name word
                            j = index;
                            while (j < length) {
                                if (!isWhitespace(charArrayName[j])) {
                                    j++;
                                } else {
                                    break;
                                }
                            }
                            // match word against query
                            char[] charArrayWord = word
                                    .toLowerCase()
                                    .toCharArray();
                            int wordLength = charArrayWord.length;

                            boolean matched = false;

                            // A name word shorter than the query word cannot match; otherwise only
                            // the query word's length is compared, making this a prefix test.
                            if (j - index >= wordLength) {
                                // have enough chars to match
                                matched = true;
                                for (int i = 0; i < wordLength; ++i) {
                                    char phoneChar = charArrayWord[i];
                                    char nameChar = charArrayName[index + i];
                                    if (phoneChar == nameChar) {
                                        // nothing
                                    } else {
                                        switch (phoneChar) {
                                            case '0':
                                                if (nameChar != '+') {
                                                    matched = false;
                                                }
                                                break;
                                            case '2':
                                                if (nameChar != 'a' && nameChar != 'b' && nameChar != 'c') {
                                                    matched = false;
                                                }
                                                break;
                                            case '3':
                                                if (nameChar != 'd' && nameChar != 'e' && nameChar != 'f') {
                                                    matched = false;
                                                }
                                                break;
                                            case '4':
                                                if (nameChar != 'g' && nameChar != 'h' && nameChar != 'i') {
                                                    matched = false;
                                                }
                                                break;
                                            case '5':
                                                if (nameChar != 'j' && nameChar != 'k' && nameChar != 'l') {
                                                    matched = false;
                                                }
                                                break;
                                            case '6':
                                                if (nameChar != 'm' && nameChar != 'n' && nameChar != 'o') {
                                                    matched = false;
                                                }
                                                break;
                                            case '7':
                                                if (nameChar != 'p' && nameChar != 'q' && nameChar != 'r' && nameChar != 's') {
                                                    matched = false;
                                                }
                                                break;
                                            case '8':
                                                if (nameChar != 't' && nameChar != 'u' && nameChar != 'v') {
                                                    matched = false;
                                                }
                                                break;
                                            case '9':
                                                if (nameChar != 'w' && nameChar != 'x' && nameChar != 'y' && nameChar != 'z') {
                                                    matched = false;
                                                }
                                                break;
                                            default:
                                                matched = false;
                                                break;
                                        }
                                    }
                                    if (!matched) {
                                        break;
                                    }
                                }
                            }
                            if (matched) {
                                // A name word that does not match is skipped while the same query
                                // word is kept, so query words may match name words that are not
                                // adjacent but must appear in the same order.
                                highlights.add(new SelectionRange(this, index, index + word.length()));

                                if (wordIterator.hasNext()) {
                                    word = wordIterator.next();
                                } else {
                                    selected = true;
                                }
                            }
                            // continue after the end of the current name word
                            index = j;
                        }

                    }
                }

            }

            // The number step accepts the first URI whose user part starts with the query or with
            // "+" plus the query, so "4420" matches "+4420..."; its position in contact.uris is
            // stored as selectedIndex.
            if (!selected) {
                int i = 0;

                for (AccountUri uri : contact.uris) {
                    String number = uri.uri.user;

                    if (number.startsWith(query) || number.startsWith("+" + query)) {
                        selected = true;
                        contact.selectedIndex = i;
                        break;
                    }

                    i++;
                }
            }
        }

        return selected;
    }

    /**
     * Only space, newline and tab count as separators in the keypad step; the prefix step splits
     * on single spaces only.
     */
    private static boolean isWhitespace(char ch) {
        boolean result = false;

        switch (ch) {
            case ' ':
            case '\n':
            case '\t':
                result = true;
                break;

        }

        return result;
    }

    @Override
    public ContactSelectionListener getContent() {
        // The same data source serves as both the selection content and the context-menu action.
        return dataSource;
    }

    @Override
    public ContactContextMenuListener getAction() {
        return dataSource;
    }

    @Override
    public boolean isHeader() {
        // Besides answering false, this turns off actionsVisible, so later newView calls hide the
        // action checkbox and attach no frame listener.
        this.actionsVisible = false;
        return false;
    }

    @Override
    public Long getId() {
        return contact.id;
    }

    @Override
    public void setSelectedState(boolean selected) {
        // Only stored here; newView reads it when the selection checkbox is shown.
        this.selectionEnabled = selected;
    }

    @Override
    public void bind(ContactSelectionListener2 listener) {
        selectionListener = listener;
    }

}
