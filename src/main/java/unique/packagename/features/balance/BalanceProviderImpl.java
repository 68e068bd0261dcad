/*
 * Fetches the account balance and bonus list over HTTP on a new thread, parses the JSON reply and
 * pushes the results to registered listeners. A fetch starts either from handleAction with REFRESH
 * or from getBalance when nothing is cached. The latest Balance is cached in a field written under
 * lock, and the bonuses go into one shared BonusList that every fetch reloads. Listener callbacks
 * run on the fetch thread, not on the caller's thread.
 */
package unique.packagename.features.balance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.features.balance.bonus.BonusList;
import unique.packagename.net.HttpPostRequest;

public final class BalanceProviderImpl implements BalanceProvider {
    final Integer lock = 0;
    
    Balance balance = null;
    BonusList bonuses = new BonusList();
    
    /**
     * A copy-on-write set ignores duplicate listeners and lets add and remove run while a
     * notification loop is iterating.
     */
    private CopyOnWriteArraySet<BalanceListener> listeners = new CopyOnWriteArraySet<BalanceListener>();
    
    @Override
    public final void addListener(BalanceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
    
    @Override
    public final void removeListener(BalanceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    
    @Override
    public final void handleAction(int actionId) {
        // Only REFRESH starts work; other action ids are ignored.
        switch (actionId) {
        case BalanceKeys.REFRESH:
            fetchBalance();
        break;
        default:
        break;
        }
    }
    
    private void fetchBalance() {
        new Thread() {
            @Override
            public final void run() {
                // If the POST throws, response stays empty and the JSONObject constructor below
                // rejects it, so the outer catch logs the error and no listener is notified.
                String response = "";
                final HttpPostRequest request = new HttpPostRequest();
                final AccountSettings pullSettings = VippieApplication.getSettings();
                final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                // Sends the stored username and password as the form fields l and p.
                params.add(new BasicNameValuePair("l", pullSettings.getUsername()));
                params.add(new BasicNameValuePair("p", pullSettings.getPassword()));
                try {
                    response = request.executePost(params, VippieApplication.getStartupHelper().resolveUrl("/balance.ashx"));
                }
                catch (Exception e) {
                    Log2.warning("VippieBalance request error", e);
                }
                try {
                    Log2.debug();
                    final JSONObject json = new JSONObject(response);

                    // Bonuses and balance are parsed in separate try blocks, so a missing or bad
                    // bonus array still lets the balance through, and the reverse.
                    try {
                        bonuses.load(json.getJSONArray("bn"));
                        notifyBonuses(bonuses.items);
                    }
                    catch (JSONException e) {
                        Log2.warning("VippieBalance error parsing bonus info", e);
                    }

                    try {
                        final String bf = json.getString("bt");
                        final double bv = json.getDouble("bv");
                        final String bc = json.getString("bc");

                        final Balance newBalance = new Balance(bf, bv, bc);
                        // The new balance is stored under lock before listeners hear of it, so a
                        // getBalance call made from a listener sees it.
                        synchronized (lock) {
                            balance = newBalance;
                        }
                        notifyBalance(newBalance);
                    }
                    catch (JSONException e) {
                        Log2.warning("VippieBalance error parsing balance response", e);
                    }
                }
                catch (JSONException e) {
                    Log2.warning("VippieBalance error parsing webapi balance response", e);
                }
            }

        }.start();
    }
    
    final void notifyBonuses(CopyOnWriteArrayList<BonusItem> source) {
        for (BalanceListener listener : listeners) {
            listener.onBonusesUpdated(source);
        }
    }

    final void notifyBalance(Balance balance) {
        for (BalanceListener listener : listeners) {
            listener.onBalanceUpdated(balance);
        }
    }
    
    @Override
    public final Balance getBalance() {
        // Does not wait for the fetch it starts: the caller gets whatever is cached, which is null
        // until a fetch thread has stored a balance.
        if (balance == null) {
            fetchBalance();
        }

        synchronized (lock) {
            return balance;
        }
    }
}
