/*
 * Three distinct int constants, 1 to 3, with no behaviour of their own.
 */
package unique.packagename.features.balance;

/**
 * Actions passed to BalanceProvider.handleAction.
 */
public final class BalanceKeys {
    /** fetch the balance from the server */
    public static final int REFRESH = 1;
    public static final int LOAD = 2;
    public static final int BALANCE_UPDATE = 3;
}
