/*
 * Decides an item's locked state in up to three steps. A live unlock in UnlockedItemsRepo answers
 * true at once. Otherwise, when the GOOGLE_PAY_UNLOCK_FLOW build flag is on and Play services are
 * available, the listener is handed to GooglePayClient.isPurchased. In every other case the answer
 * is false.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.GooglePayClient;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;

/**
 * Tells whether an item is unlocked: by a stored code first, then by a Google Play purchase.
 */
public class ItemUnlockedDeterminer {

    private final Context context;
    private final UnlockedItemsRepo unlockedItemsRepo;

    public ItemUnlockedDeterminer(Context context, UnlockedItemsRepo unlockedItemsRepo) {
        this.context = context;
        this.unlockedItemsRepo = unlockedItemsRepo;
    }

    public void determine(LockableItem item, OnItemPurchaseStateAvailableListener listener) {
        if (unlockedItemsRepo.isUnlocked(item)) {
            listener.onItemPurchaseStateAvailable(true);
            return;
        }
        GooglePayClient googlePayClient = GooglePayClient.getInstance(context);
        // The build flag is tested first, so checkPlayServicesAvailable runs only when the flag is
        // on.
        if (BuildConfig.GOOGLE_PAY_UNLOCK_FLOW && googlePayClient.checkPlayServicesAvailable()) {
            googlePayClient.isPurchased(item, listener);
        } else {
            listener.onItemPurchaseStateAvailable(false);
        }
    }
}
