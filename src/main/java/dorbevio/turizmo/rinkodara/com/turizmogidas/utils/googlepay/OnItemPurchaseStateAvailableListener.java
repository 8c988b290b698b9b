/*
 * ItemUnlockedDeterminer also reports code unlocks through this, passing true.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPurchaseStateAvailableListener {

    void onItemPurchaseStateAvailable(boolean isPurchased);
}
