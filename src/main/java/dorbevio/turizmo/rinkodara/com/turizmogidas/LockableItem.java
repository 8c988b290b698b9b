package dorbevio.turizmo.rinkodara.com.turizmogidas;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;

/**
 * An item that can be sold, and so locked until it is unlocked by a code or a Google Play purchase.
 */
public interface LockableItem {

    int getId();

    /**
     * Null or zero means the item is free.
     */
    CurrencyAmount getPrice();

    /**
     * The Play product id; its digits are the item id.
     */
    String getGooglePlayItemId();
}
