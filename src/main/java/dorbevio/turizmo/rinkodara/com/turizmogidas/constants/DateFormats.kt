package dorbevio.turizmo.rinkodara.com.turizmogidas.constants

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {

    /**
     * The date shown to the user.
     */
    val unlockedItem = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * How an unlock's expiration is stored and sent by the server.
     */
    val lockableItemExpiration = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
}
