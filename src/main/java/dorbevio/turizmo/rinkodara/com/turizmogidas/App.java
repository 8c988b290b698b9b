/*
 * Keeps the running Application in a static field so code without a Context can reach it, and
 * creates one shared UnlockedPoisRepo the first time it is asked for.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Application;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedPoisRepo;

public class App extends Application {

    private static App instance;
    private UnlockedItemsRepo lockablePoisRepo;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this has run, getInstance returns null.
        instance = this;
    }

    public UnlockedItemsRepo getLockablePoisRepo() {
        if (lockablePoisRepo == null) {
            lockablePoisRepo = new UnlockedPoisRepo(this);
        }
        return lockablePoisRepo;
    }
}
