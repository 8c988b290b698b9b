/*
 * Backs the unlock code dialog for one route or POI. A typed code is sent as a GET request to the
 * server named in settings, on a background thread, and the outcome arrives through
 * unlockAttemptCompleted. A 200 reply carries an expiration, which is parsed and then stored with
 * the code in the route or POI repo. Blank codes and connection or parse failures become Error
 * results.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import androidx.lifecycle.MutableLiveData;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemInfo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * The unlock code dialog: checks a typed code with the operator's server, or goes to buy the item.
 */
public class UnlockCodeInputDialogVM {

    /**
     * Settings key of the code server's address; BuildConfig.WEB_DOMAIN when unset.
     */
    public static final String CODE_SERVER_SETTING = "code_server";

    /**
     * Set directly on the calling thread for early errors and posted from the worker thread for
     * server answers.
     */
    public final MutableLiveData<UnlockRouteOrPoiResultForUI> unlockAttemptCompleted = new MutableLiveData<>();
    private final LockableItem item;
    private final Runnable onBuy;
    private final UnlockedItemsRepo repo;
    private final String itemType;

    public UnlockCodeInputDialogVM(LockableItem item, Runnable onBuy, UnlockedItemsRepo routesRepo, UnlockedItemsRepo poisRepo) {
        this.item = item;
        this.onBuy = onBuy;
        // Only RouteModel counts as a route; every other LockableItem is checked and stored as a
        // POI.
        boolean isRoute = item instanceof RouteModel;
        this.repo = isRoute ? routesRepo : poisRepo;
        this.itemType = isRoute ? "route" : "poi";
    }

    public void onBuyClicked() {
        onBuy.run();
    }

    public void onUnlockClicked(String code) {
        // Blank input is refused without a request; for example, "  " gives unlock_code_empty.
        if (code == null || code.trim().isEmpty()) {
            unlockAttemptCompleted.setValue(error(R.string.unlock_code_empty));
            return;
        }
        String server = App.getInstance().getSharedPreferences("settings", 0)
                .getString(CODE_SERVER_SETTING, BuildConfig.WEB_DOMAIN);
        try {
            // The trimmed code is URL-encoded, so spaces or & inside it can't break the query
            // string.
            URL url = new URL(server + BuildConfig.api_dir + "unlock_code?version=" + BuildConfig.code_api_version
                    + "&type=" + itemType + "&id=" + item.getId()
                    + "&code=" + URLEncoder.encode(code.trim(), "UTF-8"));
            // The network call runs off the main thread, and postValue delivers the result to
            // observers on the main thread.
            new Thread(() -> unlockAttemptCompleted.postValue(checkCode(url, code.trim()))).start();
        } catch (IOException e) {
            // Reached when the URL can't be built, for example from a malformed server setting,
            // and reported as a connection failure.
            unlockAttemptCompleted.setValue(error(R.string.unlock_no_connection));
        }
    }

    /**
     * The server answers 200 with the expiration for an accepted code, another status for a refused one.
     */
    private UnlockRouteOrPoiResultForUI checkCode(URL url, String code) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + BuildConfig.API_AUTH_TOKEN);
            // Any status other than 200, server errors included, is shown as a wrong code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return error(R.string.unlock_code_wrong);
            }
            String expiration;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first line of the reply is read, and it is trimmed to give the
                // expiration.
                expiration = reader.readLine().trim();
            }
            // Parsed before saving, so an unparseable date leaves the repo unchanged and ends as
            // an error.
            UnlockRouteOrPoiResultForUI result = new UnlockRouteOrPoiResultForUI.Success(
                    DateFormats.INSTANCE.getLockableItemExpiration().parse(expiration));
            repo.addUnlockedItem(item.getId(), new UnlockedItemInfo(code, expiration));
            return result;
        } catch (IOException | ParseException e) {
            // Network failures and date parse failures both show the no-connection message.
            return error(R.string.unlock_no_connection);
        }
    }

    private static UnlockRouteOrPoiResultForUI error(int messageId) {
        // A message resource with no format arguments.
        return new UnlockRouteOrPoiResultForUI.Error(new StringLocalizable(messageId, new String[0]));
    }
}
