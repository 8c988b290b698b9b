/*
 * Wraps the Play Billing library behind a single shared client that looks up prices, starts in-app
 * purchases and answers whether an item is owned. The public methods take a LockableItem, turn it
 * into its Play item id and pass it to private overloads. Each overload wraps its work in a
 * Runnable and hands it to connectToGooglePay, which runs it at once, queues it, or opens a
 * connection first. Purchase results come back through purchasesUpdatedListener, which
 * acknowledges them, reports numeric item ids to the registered listener and clears the cached
 * owned-sku list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GooglePayClient {

    private BillingClient billingClient;
    private OnItemPurchasedListener onItemPurchasedListener;
    private final Context context;
    /**
     * Work waiting for a connection that has been started but is not yet ready; it is drained and
     * cleared on the next successful setup.
     */
    private List<Runnable> toBeFiredConnectionListeners = new ArrayList<>();
    /**
     * Cache of owned skus from the last successful purchase query; null means unknown and forces a
     * new query.
     */
    private List<String> purchasedItemsSkus;
    private static GooglePayClient instance;

    /**
     * The context is only used on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static GooglePayClient getInstance(Context context) {
        if (instance == null)
            instance = new GooglePayClient(context);
        return instance;
    }

    public void setOnItemPurchasedListener(OnItemPurchasedListener onItemPurchasedListener) {
        this.onItemPurchasedListener = onItemPurchasedListener;
    }

    public boolean checkPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public void isPurchased(LockableItem item, OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        isPurchased(item.getGooglePlayItemId(), onItemPurchaseStateAvailableListener);
    }

    public void purchase(LockableItem item, Activity activity) {
        purchase(item.getGooglePlayItemId(), activity);
    }

    public void getPrice(LockableItem item, OnItemPriceAvailableListener onItemPriceAvailableListener) {
        getPrice(item.getGooglePlayItemId(), onItemPriceAvailableListener);
    }

    /**
     * The listener is called exactly once per successful lookup, with null when the response is
     * not OK or no details came back.
     */
    private void getPrice(String sku, OnItemPriceAvailableListener onItemPriceAvailableListener) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        String price = null;
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (!list.isEmpty()) {
                                price = list.get(0).getPrice();
                            }
                        }

                        onItemPriceAvailableListener.onItemPriceAvailable(price);
                    }
                };

                fetchGooglePlayProductDetails(sku, skuDetailsListener);
            }
        });
    }

    private GooglePayClient(Context context) {
        // Keeps the application context, so an Activity passed to getInstance is not retained by
        // the singleton.
        this.context = context.getApplicationContext();
    }

    private void purchase(String sku, Activity activity) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                        // When the response is not OK, nothing is shown and no flow is started.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list.isEmpty()) {
                                Toast.makeText(activity, "Product with sku " + sku + " not added in google play console...", Toast.LENGTH_SHORT).show();
                            } else {
                                launchPurchaseFlow(list.get(0), activity);
                            }
                        }
                    }
                };

                fetchGooglePlayProductDetails(sku, skuDetailsListener);
            }
        });
    }

    private void isPurchased(String itemId, OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                hasActiveSubscription(itemId, onItemPurchaseStateAvailableListener);
            }
        });
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Every purchase is passed to acknowledgePurchase, which itself ignores purchases
                // that are not PURCHASED or are already acknowledged.
                for (Purchase purchase : list) {
                    acknowledgePurchase(purchase);
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                        continue;
                    for (String sku : purchase.getSkus()) {
                        // The item id is the numeric part of the sku
                        String id = sku.replaceAll("\\D", "");
                        // For example, a sku of "item_12" becomes "12" and is reported as 12. A
                        // sku with no digits yields an empty string, which Integer.valueOf rejects
                        // with NumberFormatException.
                        if (onItemPurchasedListener != null)
                            onItemPurchasedListener.onItemPurchased(Integer.valueOf(id));
                    }
                }
                // Invalidate the cached purchases so they are queried again
                purchasedItemsSkus = null;
            }
        }
    };

    /**
     * Has three states. With no client, a new one is built and connecting, and this runnable runs
     * on setup. With a ready client, it runs now. Otherwise it waits in
     * toBeFiredConnectionListeners.
     */
    private void connectToGooglePay(Runnable runnable) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
            billingClient.startConnection(createStateListener(runnable));
        }
        else if (billingClient.isReady()) {
            runnable.run();
        }
        else {
            toBeFiredConnectionListeners.add(runnable);
        }
    }

    private BillingClientStateListener createStateListener(Runnable onConnectedListener) {
        return new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The runnable that triggered the connection runs first, then the queued ones in
                // order. The list is cleared afterwards so none runs twice.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConnectedListener.run();
                    for(Runnable runnable : toBeFiredConnectionListeners) {
                        runnable.run();
                    }
                    toBeFiredConnectionListeners.clear();
                }
                else {
                    // Dropping the client makes the next connectToGooglePay build and connect a
                    // fresh one. Queued runnables stay in the list until a later setup succeeds.
                    billingClient = null;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, the next request reconnects instead of using a dead client.
                billingClient = null;
            }
        };
    }

    /**
     * Assumes billingClient is ready, which holds because it is only reached from runnables run by
     * connectToGooglePay. Queries a single INAPP sku.
     */
    private void fetchGooglePlayProductDetails(String sku, SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> productIds = Collections.singletonList(sku);
        params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * Starts a purchase query only when the cache is null. The listener is answered from whatever
     * purchasedItemsSkus holds at the moment of the check below, and it gets false while the cache
     * is still null.
     */
    private void hasActiveSubscription(String itemId, OnItemPurchaseStateAvailableListener listener) {
        if (purchasedItemsSkus == null)
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A fresh list replaces the cache, so skus no longer owned drop out. Only
                    // PURCHASED purchases count; pending ones are left out.
                    purchasedItemsSkus = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            purchasedItemsSkus.addAll(purchase.getSkus());
                    }
                }
            });
        if(purchasedItemsSkus == null)
            listener.onItemPurchaseStateAvailable(false);
        else {
            listener.onItemPurchaseStateAvailable(purchasedItemsSkus.contains(itemId));
        }
    }

    private void launchPurchaseFlow(SkuDetails skuDetails, Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Only completed purchases that are not yet acknowledged are acknowledged, using the
        // purchase token.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                    }
                });
            }
        }
    }
}
