/*
 * UnlockedItemsRepo for routes, kept apart from POIs by its store name.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.content.Context

class UnlockedRoutesRepo(appContext: Context) : UnlockedItemsRepo(appContext) {

    override fun getStoreFileName() = "unlocked_routes"
}
