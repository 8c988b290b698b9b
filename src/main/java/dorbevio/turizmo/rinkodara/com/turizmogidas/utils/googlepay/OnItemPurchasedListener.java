/*
 * Callback that receives the int id of a purchased item.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPurchasedListener {

    void onItemPurchased(int id);
}
