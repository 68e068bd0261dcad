/*
 * Callbacks for a reloaded bonus list and a newly parsed balance.
 */
package unique.packagename.features.balance;

import java.util.concurrent.CopyOnWriteArrayList;

import unique.packagename.features.balance.bonus.BonusItem;

public interface BalanceListener {
    void onBonusesUpdated(CopyOnWriteArrayList<BonusItem> items);
    void onBalanceUpdated(Balance balance);
}
