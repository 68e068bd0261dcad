/*
 * Adapter for the save-contact account chooser. Each list entry shows one Account's name in a
 * select_dialog_account_choice row, reusing a recycled row when one is given. The items come from
 * the array passed in, which VcardMessageView builds from Google accounts plus a phone entry.
 */
package unique.packagename.attachment;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

final class VcardAccountAdapter extends ArrayAdapter<Account> {
    private LayoutInflater inflater;
    final VcardMessageView owner;

    public VcardAccountAdapter(VcardMessageView vcardMessageView,
            Context context, Account[] accounts) {
        // Resource id 0 is passed because getView inflates its own layout instead of the
        // ArrayAdapter default.
        super(context, 0, accounts);
        this.owner = vcardMessageView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Account account = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.select_dialog_account_choice, null);
        }
        TextView text = (TextView)convertView
                .findViewById(R.id.choice_account_name);
        text.setText(account.name);
        return convertView;
    }
}
