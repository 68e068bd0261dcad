/*
 * Adapts an array of accounts into rows of the account-choice dialog, each showing only the
 * account name. Resource id 0 is passed to the superclass because getView inflates its own row
 * layout.
 */
package unique.packagename.contacts.a;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

/**
 * A simple adapter that adapts an array of accounts into views for individual items in an
 * alert dialog.
 */
final class AccountChoiceAdapter extends ArrayAdapter<Account> {
    private LayoutInflater inflater;
    final AccountAddHandler owner;

    public AccountChoiceAdapter(AccountAddHandler accountAddHandler, Context context, Account[] accounts) {
        super(context, 0, accounts);
        inflater = LayoutInflater.from(context);
        this.owner = accountAddHandler;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Account account = getItem(position);
        View view;

        // Reuses a recycled row when one is offered, inflating a new one otherwise. Either way the
        // name text is reset for the current position.
        if (convertView == null) {
            view = inflater.inflate(R.layout.select_dialog_account_choice, null);
        } else {
            view = convertView;
        }

        final TextView accountName = (TextView) view.findViewById(R.id.choice_account_name);
        accountName.setText(account.name);

        return view;
    }
}; //end AccountChoiceAdapter
