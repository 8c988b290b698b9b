package dorbevio.turizmo.rinkodara.com.turizmogidas.db

/**
 * The code that unlocked an item and, in DateFormats.lockableItemExpiration, until when.
 */
data class UnlockedItemInfo(
    val code: String,
    val expirationDateString: String
)
