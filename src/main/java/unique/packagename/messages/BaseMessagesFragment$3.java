/*
 * Click listener that opens ContactsFragmentActivity in pick-contact mode and expects its result
 * under request code 31.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.view.View;

import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.RequestType;

final class BaseMessagesFragment$3
    implements android.view.View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$3(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }
    
    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), ContactsFragmentActivity.class);
        // The pick mode has to be in the intent before startActivityForResult, since the intent is
        // sent as it stands at that call.
        ContactPicker.putPickMode(RequestType.PICK_CONTACT, intent);
        fragment.startActivityForResult(intent, 31);
    }
}
