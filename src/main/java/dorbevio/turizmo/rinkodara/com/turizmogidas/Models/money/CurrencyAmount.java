/*
 * An amount of money in one currency, with a zero check and a display string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money;

import java.util.Currency;
import java.util.Locale;

public class CurrencyAmount {

    public double amount;
    /**
     * ISO 4217 code, e.g. EUR.
     */
    public String currency;

    /**
     * Null counts as zero, so a route with no price is treated as free.
     */
    public static boolean isZero(CurrencyAmount currencyAmount) {
        return currencyAmount == null || currencyAmount.amount == 0;
    }

    public String amountWithCurrencySymbol() {
        // For 5.5 this prints 5.50, a space, then the currency's symbol in the default locale;
        // Locale.US keeps the dot as the decimal mark.
        return String.format(Locale.US, "%.2f %s", amount, Currency.getInstance(currency).getSymbol());
    }
}
