/*
 * Base for a panel where the user types or picks a recipient number. The constructor looks its
 * views up in the fragment's activity, so that activity's layout must already be set. A missing
 * panel view throws. Typed input is formatted as a phone number. A pick-button click or
 * pickContact hands off to handleBundle, and handleActivityResult passes a successful result for
 * request code 10001 to handleIntent.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.northeastvoip.ocy.R;

public abstract class ContactInputPanel implements View.OnClickListener {

    protected static final int ROUTE_STATE_DONE = 1;
    protected static final int ROUTE_STATE_INITIAL = Integer.MAX_VALUE;

    protected Fragment fragment;
    protected EditText recipientInput;
    protected View panel;
    protected ImageButton pickButton;

    /**
     * Starts at ROUTE_STATE_INITIAL; here only markDone changes it, setting it to
     * ROUTE_STATE_DONE.
     */
    protected int state = ROUTE_STATE_INITIAL;

    public ContactInputPanel(Fragment fragment) {
        this.fragment = fragment;
        this.panel = this.fragment.getActivity().findViewById(R.id.contact_input_panel);
        if (this.panel == null) {
            throw new IllegalArgumentException("Panel view with specified id not defined!");
        }

        // The layout must also contain the recipient field and the pick button; unlike the panel,
        // these lookups are used without a null check.
        this.recipientInput = (EditText) this.fragment.getActivity().findViewById(R.id.edt_recipient_number);
        this.recipientInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        this.pickButton = (ImageButton) this.fragment.getActivity().findViewById(R.id.btn_pick_contact);
        this.pickButton.setOnClickListener(this);
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        // Only request code 10001 with RESULT_OK counts as handled. Any other code, or a result
        // other than RESULT_OK, returns false so the caller can process it.
        switch (requestCode) {
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    handleIntent(data);
                    handled = true;
                }
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        if (view == pickButton) {
            // A click starts picking with no saved state, the same as pickContact().
            handleBundle(null);
        }
    }

    public final void applyHint() {
        EditText recipientInput = getRecipientInput();
        recipientInput.setHint(R.string.contacts_enter_sip_uri_hint);
    }

    public final void pickContact(Bundle state) {
        handleBundle(state);
    }

    public final void pickContact() {
        pickContact(null);
    }

    public final EditText getRecipientInput() {
        return recipientInput;
    }

    public final void setPanelVisible(boolean visible) {
        this.panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void markDone() {
        this.state = ContactInputPanel.ROUTE_STATE_DONE;
    }

    protected abstract void handleBundle(Bundle state);

    protected abstract void handleIntent(Intent intent);
}
