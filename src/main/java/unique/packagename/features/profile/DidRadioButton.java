/*
 * Shows a number in a radio button, padded and with a leading '+', while getText hands callers
 * back the bare text.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.widget.RadioButton;

import unique.packagename.sip.SipContactsSync;

final class DidRadioButton extends RadioButton {

    final UserDidNumberActivity activity;

    public DidRadioButton(final UserDidNumberActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Prefixes '+' when SipContactsSync.startsWithLetter rejects the number or force is true, then
     * pads with two spaces; with force, "123" becomes "  +123".
     */
    public final void setNumberText(String number, final boolean force) {
        if (!SipContactsSync.startsWithLetter(number) || force) {
            number = "+" + number;
        }
        super.setText("  " + number);
    }

    public final void setNumber(final String didNumber) {
        setNumberText(didNumber, false);
    }

    @Override
    public final CharSequence getText() {
        // Undoes setNumberText: trims the padding, then drops one leading '+' unless
        // startsWithLetter accepts the trimmed text.
        String text = super.getText().toString().trim();
        if (!SipContactsSync.startsWithLetter(text)) {
            if (text.startsWith("+")) {
                text = text.substring(1);
            }
        }
        return text;
    }
}
