/*
 * Formats money amounts as text, with the currency symbol on the left or the right, using settings
 * that Balance stores. An instance loads the symbol, side and fraction digits once. The static
 * helpers read them again on every call, so they follow the latest Balance.
 */
package unique.packagename.features.balance;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsProvider;

public class CurrencyFormatter {
    protected boolean currencyOnLeft = true;
    protected String currencySymbol = "";
    protected int fractionDigits = 2;
    protected NumberFormat formatter;
    
    public CurrencyFormatter() {
        SettingsProvider settings = VippieApplication.getSettings();
        currencySymbol = settings.getPreferenceStore().get("currency_symbol").value;
        currencyOnLeft = Boolean.parseBoolean(settings.getPreferenceStore().get("currency_on_left").value);
        fractionDigits = Integer.parseInt(settings.getPreferenceStore().get("currency_fraction_digits").value);
        formatter = createFormat(fractionDigits);
    }
    
    /**
     * Digits are fixed at fractionDigits and any further digits are cut off, not rounded, with no
     * grouping and a US decimal point. With 2 digits, 1234.567 gives "1234.56" and 5 gives "5.00".
     */
    protected static NumberFormat createFormat(int fractionDigits) {
        final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setRoundingMode(RoundingMode.DOWN);
        formatter.setGroupingUsed(false);
        return formatter;
    }
    
    public static String format2(double amount) {
        final NumberFormat formatter = createFormat(Integer.parseInt(VippieApplication.getSettings().getPreferenceStore().get("currency_fraction_digits").value));
        return applySymbol(formatter.format(amount));
    }
    
    /** A rate as the rate check gives it: the empty rate of an unpriced number stays empty. */
    public static String format2(String amount) {
        // A non-numeric string makes Double.parseDouble throw NumberFormatException.
        return amount.isEmpty() ? amount : format2(Double.parseDouble(amount));
    }

    public static String applySymbol(String formattedAmount) {
        final SettingsProvider settings = VippieApplication.getSettings();
        final String currencySymbol = settings.getPreferenceStore().get("currency_symbol").value;
        final boolean currencyOnLeft = Boolean.parseBoolean(settings.getPreferenceStore().get("currency_on_left").value);
        // Example: a "$" symbol on the left turns "5.67" into "$5.67"; with currency_on_left false
        // it becomes "5.67$".
        return currencyOnLeft ? (currencySymbol + formattedAmount) : (formattedAmount + currencySymbol);
    }
}
