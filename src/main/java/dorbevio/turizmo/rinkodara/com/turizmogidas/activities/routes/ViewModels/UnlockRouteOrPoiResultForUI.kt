package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

import java.util.Date

/**
 * The outcome of an unlock attempt: until when the item is unlocked, or the message to show.
 */
sealed class UnlockRouteOrPoiResultForUI {

    class Success(val expirationDate: Date) : UnlockRouteOrPoiResultForUI()

    class Error(val message: StringLocalizable) : UnlockRouteOrPoiResultForUI()

    fun handle(onSuccess: (Date) -> Unit, onError: (Error) -> Unit) = when (this) {
        is Success -> onSuccess(expirationDate)
        is Error -> onError(this)
    }
}
