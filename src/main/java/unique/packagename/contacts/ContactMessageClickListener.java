/*
 * Opens the messages screen for the SIP URI that ContactListRow built when it bound the row's
 * view, using the context captured at that time. The log call takes no arguments and records no
 * detail of the contact.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.view.View;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;

final class ContactMessageClickListener implements View.OnClickListener {

    final ContactListRow outer;
    final Context context;
    final SipUri uri;

    ContactMessageClickListener(ContactListRow contactListRow, Context context, SipUri sipUri) {
        this.outer = contactListRow;
        this.context = context;
        this.uri = sipUri;
    }

    @Override
    public void onClick(View v) {
        Log2.debug();
        VippieApplication.openMessages(context, uri);
    }
}
