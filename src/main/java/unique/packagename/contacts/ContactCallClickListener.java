/*
 * Starts a call to the SIP URI that ContactListRow built for the row when its view was bound. The
 * video flag is false, which distinguishes it from ContactVideoClickListener, which passes true.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.view.View;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;

final class ContactCallClickListener implements View.OnClickListener {

    final ContactListRow outer;
    final Context context;
    final SipUri uri;

    ContactCallClickListener(ContactListRow contactListRow, Context context, SipUri sipUri) {
        this.outer = contactListRow;
        this.context = context;
        this.uri = sipUri;
    }

    @Override
    public void onClick(View v) {
        Log2.debug();
        CallActivity.startCall(context, uri, false);
    }
}
