/*
 * Backs a routes screen that moves between a filtered route list, one route's details and a POI
 * inside that route, announcing each move as an UpdateAction through one LiveData. Selecting a
 * route rebuilds a fresh group of locking and purchase LiveData in which isRouteLocked is the one
 * source feeding the purchase button, the unlock button and the expiry text. That flag is set by
 * an unlock determiner, by Google Pay purchase callbacks and by the unlock-code dialog's result.
 * The shown price comes from Google Pay when possible and otherwise from the route's site price,
 * and routes that fell back are remembered so a purchase click opens their cart link. The locking
 * fields stay null until setActiveRouteId has run, so the UI has to observe them after a route is
 * selected.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.NotRelatedToUserRoutesRemover;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RoutesFiltersCreator;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.CityFiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.DifficultyFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.DistanceFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.FiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PriceTypeFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.SurfaceTypeFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.TravelTypeFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ItemUnlockedDeterminer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.RewriteObserverLiveData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.GooglePayClient;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPriceAvailableListener;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchasedListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;

public class RoutesViewModel extends AndroidViewModel {

    private static final String TAG = "RoutesViewModel";

    /**
     * Current screen state; moveStackUp changes this same object in place and sets it again.
     */
    private MutableLiveData<UpdateAction> action = new MutableLiveData<>();

    private RouteModel routeDetail = null;
    /**
     * Unfiltered routes, loaded once by getRouteList and then cached; filtering always starts from
     * this list.
     */
    private List<RouteModel> routeList = null;
    private RouteDao routeDao = new RouteDao();
    /**
     * Zero means no POI is selected; setActiveRouteId resets it to zero.
     */
    private int activePoiId = 0;
    /**
     * Built lazily from routeList by createRouteFilters; null until the first getRouteFilters
     * call.
     */
    private List<Filter> filters;

    private boolean showIndividualRoutes;
    /**
     * Keyed by routeId, not getId(). It is kept across route selections, so a route that fell back
     * to the site price keeps using its cart link for the life of this view model.
     */
    private Set<Integer> routesIdsWithoutGooglePrices = new TreeSet<>();
    private final UnlockedItemsRepo unlockedRoutesRepo;
    private UnlockCodeInputDialogVM unlockDialogViewModel;
    public MutableLiveData<Uri> goToPurchaseCartEvent;
    public MutableLiveData<String> goToPurchaseButtonPriceValue;
    public MutableLiveData<Boolean> isRouteLocked;
    /**
     * Both mediators take their value straight from isRouteLocked, and a mediator only forwards
     * values while something observes it.
     */
    public MediatorLiveData<Boolean> goToPurchaseButtonVisibility;
    public MediatorLiveData<Boolean> unlockButtonVisibility;
    public MediatorLiveData<TextLocalizableState> unlockExpirationInfo;
    private GooglePayClient googlePayClient;

    public MutableLiveData<TextLocalizableState> routeUnlockSuccessDialogState;
    public MutableLiveData<UnlockCodeInputDialogVM> unlockCodeInputDialogState;


    public MutableLiveData<TextLocalizableState> routeUnlockErrorDialogState;

    /**
     * Recreated on every route selection, so each dialog view model is observed with the observer
     * of the route shown when it was opened.
     */
    private Observer<UnlockRouteOrPoiResultForUI> unlockAttemptObserver;

    /**
     * Registers the purchase listener on the client returned by GooglePayClient.getInstance, so a
     * finished purchase can unlock the route currently shown.
     */
    public RoutesViewModel(@NonNull Application application) {
        super(application);
        unlockedRoutesRepo = new UnlockedRoutesRepo(application);
        googlePayClient = GooglePayClient.getInstance(application);
        googlePayClient.setOnItemPurchasedListener(new OnItemPurchasedListener() {
            @Override
            public void onItemPurchased(int id) {
                // Only a purchase of the shown route clears the lock; postValue allows the
                // callback to arrive on any thread.
                if (id == routeDetail.getId()) {
                    isRouteLocked.postValue(false);
                }
            }
        });
    }


    public void setShowIndividualRoutes(boolean showIndividualRoutes) {
        this.showIndividualRoutes = showIndividualRoutes;
    }

    /**
     * Without an intent, extras or with the "routeList" action, the list is shown. Otherwise
     * missing keys default to -1 and non-positive ids are skipped. For example, routeId=5 and
     * poiId=12 select route 5 first and then POI 12, which needs that route to be set.
     */
    public void setArguments(Intent intent) {
        Log.d(TAG, "setArguments(intent)");

        if (intent == null || intent.getExtras() == null || "routeList".equals(intent.getAction())) {
            setRouteList();
            return;
        }

        int routeId = intent.getExtras().getInt("routeId", -1);
        int poiId = intent.getExtras().getInt("poiId", -1);
        Log.d(TAG, "routeId=" + routeId + ", poiId=" + poiId);

        if (routeId > 0) {
            setActiveRouteId(routeId);
        }
        if (poiId > 0) {
            setActiveRoutePoiId(poiId);
        }
    }

    /**
     * Loads the route, rebuilds all locking state for it, clears the POI and emits "routeClick".
     * setValue means this call has to run on the main thread.
     */
    public void setActiveRouteId(int activeRouteId) {
        Log.d(TAG, "setActiveRouteId(" + activeRouteId + ")");
        this.routeDetail = routeDao.get(activeRouteId);

        initLockingAndPurchaseViewsState();

        activePoiId = 0;
        action.setValue(new UpdateAction("routeClick"));
    }

    public List<Filter> getRouteFilters() {
        if (filters == null) {
            createRouteFilters();
        }
        return filters;
    }

    /**
     * Uses the cached routeList, which getRouteList loads before applyFilters asks for filters.
     * Travel-type filters that match no route are dropped.
     */
    public void createRouteFilters() {
        RoutesFiltersCreator routesFilterCreator = new RoutesFiltersCreator(getApplication(), routeList);
        List<Filter> filters = routesFilterCreator.create();
        removeTravelTypeUnusedFilters(filters);
        this.filters = filters;
    }

    /**
     * Resetting comes first so every source below attaches to the new objects. The initial lock
     * value is requested last, after the mediators are wired to isRouteLocked.
     */
    private void initLockingAndPurchaseViewsState() {
        resetLockingAndPurchaseViewsState();
        initUnlockAttemptObserver();
        setPriceLiveDataValue();
        goToPurchaseButtonVisibility.addSource(isRouteLocked, goToPurchaseButtonVisibility::setValue);
        setupUnlockButtonVisibilityLiveData();
        addSourceToUnlockExpirationInfo(this.routeDetail.getId());
        setIsRouteLockedInitialValue();
    }

    /**
     * Three cases: a zero price posts nothing, so the button keeps no price; with Play services
     * the price is fetched asynchronously; otherwise the site price is posted and the route is
     * marked as having no Google price.
     */
    private void setPriceLiveDataValue() {
        if (CurrencyAmount.isZero(routeDetail.price)) {
            // Leave price not initialized
        } else if (googlePayClient.checkPlayServicesAvailable()) {
            final RouteModel route = routeDetail;
            googlePayClient.getPrice(route, new OnItemPriceAvailableListener() {
                @Override
                public void onItemPriceAvailable(String price) {
                    // The callback can arrive after the user has moved to another route. The
                    // identity check drops that stale price.
                    if (route != routeDetail) {
                        // Another route is shown now: this price is not its price
                        return;
                    }
                    if (price == null) {
                        // A null lookup result has the same effect as missing Play services: the
                        // site price and the cart link are used.
                        routesIdsWithoutGooglePrices.add(routeDetail.routeId);
                        postSitePrice();
                    } else {
                        goToPurchaseButtonPriceValue.postValue(price);
                    }
                }
            });
        } else {
            // If Google Play Services are not available - use price on site, and its cart link
            routesIdsWithoutGooglePrices.add(routeDetail.routeId);
            postSitePrice();
        }
    }

    /**
     * Posts nothing when the route has no price object.
     */
    private void postSitePrice() {
        if (routeDetail.price != null) {
            String priceString = routeDetail.price.amountWithCurrencySymbol();
            goToPurchaseButtonPriceValue.postValue(priceString);
        }
    }

    private void setupUnlockButtonVisibilityLiveData() {
        unlockButtonVisibility.addSource(isRouteLocked, unlockButtonVisibility::setValue);
    }

    /**
     * The route id is captured when the route is selected. The expiry date is shown only for
     * routes that support locking and are currently unlocked; otherwise an empty, hidden state is
     * posted.
     */
    private void addSourceToUnlockExpirationInfo(int routeId) {
        unlockExpirationInfo.addSource(isRouteLocked, isLocked -> {
            if (unlockedRoutesRepo.isSupportLocking(routeDetail) && !isLocked) {
                // An unlocked paid route shows until when it stays unlocked
                String date = DateFormats.INSTANCE.getUnlockedItem()
                        .format(unlockedRoutesRepo.expirationDateOfUnlockedItem(routeId).getTime());
                StringLocalizable text = new StringLocalizable(R.string.route_unlocked_until, new String[]{date});
                unlockExpirationInfo.postValue(new TextLocalizableState(text, true));
            } else {
                unlockExpirationInfo.postValue(TextLocalizableState.emptyNotVisible());
            }
        });
    }

    /**
     * The determiner reports whether the route is unlocked; the inverted value is posted as the
     * lock flag.
     */
    private void setIsRouteLockedInitialValue() {
        new ItemUnlockedDeterminer(getApplication(), unlockedRoutesRepo)
                .determine(routeDetail, isUnlocked -> {
                    isRouteLocked.postValue(!isUnlocked);
                });
    }

    /**
     * New instances on each selection mean observers of the previous route's LiveData receive
     * nothing more, and values from the old route cannot leak into the new one.
     */
    private void resetLockingAndPurchaseViewsState() {
        isRouteLocked = new MutableLiveData<>();
        goToPurchaseButtonVisibility = new RewriteObserverLiveData<>();
        goToPurchaseButtonPriceValue = new MutableLiveData<>();
        goToPurchaseCartEvent = new MutableLiveData<>();
        unlockButtonVisibility = new RewriteObserverLiveData<>();
        unlockCodeInputDialogState = new MutableLiveData<>();
        routeUnlockErrorDialogState = new MutableLiveData<>();
        routeUnlockSuccessDialogState = new MutableLiveData<>();
        unlockExpirationInfo = new RewriteObserverLiveData<>();
    }

    public void onGoToPurchaseCartClicked(Activity activity) {
        // The set holds the routes without a Google price: the lookup returned null or Play
        // services are missing. Those routes open purchaseCartLink instead of the Google Pay flow.
        if (!routesIdsWithoutGooglePrices.contains(routeDetail.routeId)) {
            // route price was found
            googlePayClient.purchase(routeDetail, activity);
        } else {
            // setValue here requires the main thread, like the clicks that call this method.
            goToPurchaseCartEvent.setValue(routeDetail.purchaseCartLink);
        }
    }

    /**
     * Each click builds a new dialog view model for the shown route. Its purchase callback opens
     * the cart link, and the dialog is shown by emitting it through unlockCodeInputDialogState.
     */
    public void onUnlockClicked() {
        unlockDialogViewModel = new UnlockCodeInputDialogVM(
                routeDetail,
                () -> goToPurchaseCartEvent.setValue(routeDetail.purchaseCartLink),
                unlockedRoutesRepo,
                App.getInstance().getLockablePoisRepo());
        // observeForever delivers results without a lifecycle owner; onCleared removes the
        // observer from the most recent dialog view model.
        unlockDialogViewModel.unlockAttemptCompleted.observeForever(unlockAttemptObserver);
        unlockCodeInputDialogState.setValue(unlockDialogViewModel);
    }

    /**
     * On success the route is unlocked and a success dialog shows the formatted unlock date. On
     * error it is set locked and the error message is shown. Each branch returns Unit because
     * handle takes Kotlin functions.
     */
    private void initUnlockAttemptObserver() {
        unlockAttemptObserver = unlockResult -> {
            unlockResult.handle(unlockDate -> {
                isRouteLocked.setValue(false);
                String simpleDate = DateFormats.INSTANCE.getUnlockedItem().format(unlockDate);
                StringLocalizable message = new StringLocalizable(R.string.route_unlocked_success_dialog_msg, new String[]{simpleDate});
                TextLocalizableState dialogState = new TextLocalizableState(message, true);
                routeUnlockSuccessDialogState.setValue(dialogState);
                return Unit.INSTANCE;
            }, error -> {
                isRouteLocked.setValue(true);
                TextLocalizableState dialogState = new TextLocalizableState(error.getMessage(), true);
                routeUnlockErrorDialogState.setValue(dialogState);
                return Unit.INSTANCE;
            });
        };
    }

    @Override
    protected void onCleared() {
        // Null when no unlock dialog was ever opened.
        if (unlockDialogViewModel != null) {
            unlockDialogViewModel.unlockAttemptCompleted.removeObserver(unlockAttemptObserver);
        }
        super.onCleared();
    }

    /**
     * Needs a selected route, because a POI is only shown inside one. Without a route the call is
     * logged and ignored.
     */
    public void setActiveRoutePoiId(int activeRoutePoiId) {
        Log.d(TAG, "setActiveRoutePoiId(" + activeRoutePoiId + ")");
        if (getRouteDetail() == null) {
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }
        this.activePoiId = activeRoutePoiId;
        action.postValue(new UpdateAction("poiClick"));
    }

    /**
     * Maps a list position to a POI id. For example, position 5 on a route with 3 POIs throws, is
     * logged, and leaves activePoiId unchanged.
     */
    public void setActiveRoutePoiPosition(int poiPosition) {
        if (getRouteDetail() == null) {
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }

        try {
            PoiModel2 poi = getRouteDetail().getPoiList().get(poiPosition);
            this.activePoiId = poi.getId();
            action.postValue(new UpdateAction("poiClick"));
        } catch (Exception e) {
            Log.e(TAG, "setActiveRoutePoiPosition() POI not found by position: " + poiPosition);
        }
    }

    /**
     * Only emits the list state; routeDetail and the locking state are left as they are.
     */
    public void setRouteList() {
        Log.d(TAG, "setRouteList()");
        action.setValue(new UpdateAction("routeList"));
    }

    public LiveData<UpdateAction> getAction() {
        return action;
    }

    /**
     * The first call loads the server-ordered routes and, unless individual routes are enabled,
     * drops those unrelated to the user. Every call returns a freshly filtered copy of the cached
     * list.
     */
    public List<RouteModel> getRouteList() {
        if (routeList == null) {
            List<RouteModel> orderedByServer = routeDao.getOrderedByServer(-1);
            if (!showIndividualRoutes) {
                orderedByServer = new NotRelatedToUserRoutesRemover(unlockedRoutesRepo).remove(orderedByServer);
            }
            routeList = orderedByServer;
        }
        return applyFilters();
    }

    public RouteModel getRouteDetail() {
        Log.d(TAG, "getRouteDetail()");
        return routeDetail;
    }

    public void setRouteDetail(RouteModel routeDetail) {
        Log.d(TAG, "setRouteDetail()");
        this.routeDetail = routeDetail;
    }

    public int getActivePoiId() {
        return this.activePoiId;
    }

    /**
     * Marks the current action as a back press, moves it up its stack and sets the same object
     * again so observers are notified. Without an action, the call is logged and ignored.
     */
    public void moveStackUp() {
        UpdateAction act = action.getValue();
        if (act == null) {
            Log.e(TAG, "action can't be null");
            return;
        }

        Log.d(TAG, "moveStackUp() starting from: " + act.getAction());

        act.setOnBackPressed(true);
        act.moveActionUp();
        action.setValue(act);
    }

    /**
     * Each applier receives the complete filter list and picks its own type.
     */
    private List<RouteModel> applyFilters() {
        List<FiltersApplier> filtersAppliers = Arrays.asList(
                new CityFiltersApplier(getRouteFilters(), RouteFilterType.CITY),
                new TravelTypeFilterApplier(getRouteFilters(), RouteFilterType.TRAVEL_TYPE),
                new PriceTypeFilterApplier(getRouteFilters(), RouteFilterType.PRICE_TYPE),
                new SurfaceTypeFilterApplier(getRouteFilters(), RouteFilterType.SURFACE_TYPE),
                new DifficultyFilterApplier(getRouteFilters(), RouteFilterType.DIFFICULTY),
                new DistanceFilterApplier(getRouteFilters(), RouteFilterType.DISTANCE));
        // The appliers run in order (city, travel type, price, surface, difficulty, distance),
        // each narrowing the output of the one before.
        List<RouteModel> tempRouteList = routeList;
        for (FiltersApplier filterApplier : filtersAppliers) {
            tempRouteList = filterApplier.apply(tempRouteList);
        }
        return tempRouteList;
    }

    private void removeTravelTypeUnusedFilters(List<Filter> filters) {
        // The iterator's remove deletes entries during the loop without a
        // ConcurrentModificationException.
        Iterator<Filter> it = filters.iterator();
        while (it.hasNext()) {
            Filter filter = it.next();
            // For example, a travel-type filter whose data is "X" is removed when no loaded route
            // has travel type "X".
            if (filter.getType() == RouteFilterType.TRAVEL_TYPE
                    && !routeExists((String) filter.getData())) {
                it.remove();
            }
        }
    }

    /**
     * Linear scan over the cached routeList; returns on the first route whose travel type equals
     * the argument.
     */
    private boolean routeExists(String travelType) {
        for (RouteModel route : routeList) {
            if (route.getTravelType().equals(travelType)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Factory creating RoutesViewModel for the given application.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final Application mApplication;

        public Factory(Application application) {
            mApplication = application;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a RoutesViewModel with the stored Application,
            // so the unchecked cast only holds when this factory is asked for that class.
            return (T) new RoutesViewModel(mApplication);
        }
    }

}
