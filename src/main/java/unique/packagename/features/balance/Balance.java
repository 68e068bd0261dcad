/*
 * Holds one fetched account balance, and while it is built it works out the currency symbol,
 * fraction digits and symbol side. It then saves these as preferences, so the static
 * CurrencyFormatter helpers format later amounts the same way.
 */
package unique.packagename.features.balance;

import java.util.Currency;
import java.util.Locale;

import com.jalvatra.log.Log2;
import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsProvider;

public final class Balance extends CurrencyFormatter {
    public final String formattedAmount;
    public final String currencyCode;
    
    private final double amount;
    
    /**
     * The implicit super constructor runs first and loads the stored currency preferences. So when
     * the code is not a known ISO currency, the catch keeps the stored fraction digits and uses
     * the code itself as the symbol.
     */
    public Balance(String formattedAmount, double amount, String currencyCode) {
        try {
            Currency currency = Currency.getInstance(currencyCode);
            currencySymbol = currency.getSymbol(Locale.US);
            fractionDigits = currency.getDefaultFractionDigits();
            if (fractionDigits == -1) {
                fractionDigits = 2;
            }
        }
        catch (IllegalArgumentException e) {
            Log2.info(e);
            currencySymbol = currencyCode;
        }
        this.formattedAmount = formattedAmount;
        this.currencyCode = currencyCode;
        this.amount = amount;
        formatter = createFormat(fractionDigits);
        // For example, "$12.50" with code USD gives the symbol "$" and a left-side symbol.
        currencyOnLeft = formattedAmount.startsWith(currencySymbol);
        
        SettingsProvider settings = VippieApplication.getSettings();
        
        settings.getPreferenceStore().get("currency_symbol").value = currencySymbol;
        settings.getPreferenceStore().get("currency_on_left").setBoolean(currencyOnLeft);
        settings.getPreferenceStore().get("currency_fraction_digits").setInt(fractionDigits);
        settings.getPreferenceStore().save();
    }
}
