/*
 * Lets callers subscribe to balance updates, read the balance and trigger actions.
 */
package unique.packagename.features.balance;

public interface BalanceProvider {
    void addListener(BalanceListener listener);
    void removeListener(BalanceListener listener);
    
    Balance getBalance();
    void handleAction(int action);
}
