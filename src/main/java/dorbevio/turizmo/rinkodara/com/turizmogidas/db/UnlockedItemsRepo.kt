/*
 * Stores one JSON-serialised UnlockedItemInfo per item id in a private SharedPreferences file
 * whose name the subclass supplies, and answers whether an item is unlocked, what its code is and
 * when it expires. addUnlockedItem writes entries under the id as a string, and the three readers
 * fetch that same key and decode it with Gson. Items with a zero price are treated as never
 * locked. The stored expirationDateString must match DateFormats.lockableItemExpiration, because
 * the readers parse it with that format.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils

import java.text.ParseException
import java.util.Calendar

import timber.log.Timber

abstract class UnlockedItemsRepo(appContext: Context){

    /**
     * getStoreFileName runs from this initializer during the base constructor, so a subclass's
     * implementation must not rely on its own fields, which are not yet initialised.
     */
    private val persistence: SharedPreferences = appContext.getSharedPreferences(
        getStoreFileName(), Context.MODE_PRIVATE
    )

    private val gson: Gson = Gson()

    fun isUnlocked(lockableItem: LockableItem): Boolean {
        // Free items count as unlocked without any storage lookup.
        if (!isSupportLocking(lockableItem)) {
            Timber.d("lockable item ${lockableItem.id} !isSupportLocking ")
            return true
        }

        val jsonUnlockedItem = persistence.getString(lockableItem.id.toString(), "")!!
        Timber.d("lockable item ${lockableItem.id}  $jsonUnlockedItem ")
        // A missing entry reads as the empty default, which means the item is locked.
        if (Utils.isEmpty(jsonUnlockedItem)) return false

        val itemInfo = gson.fromJson(jsonUnlockedItem, UnlockedItemInfo::class.java)

        Timber.d("lockable item ${lockableItem.id}  $itemInfo ")

        // A ParseException from a malformed date is not caught here and reaches the caller.
        val expirationDate = DateFormats.lockableItemExpiration.parse(itemInfo.expirationDateString)!!

        // The item stays unlocked only until its expiry time has passed.
        return !Utils.isTimePassed(expirationDate)
    }

    /**
     * Returns null when nothing is stored, and does not check whether the entry has expired.
     */
    fun getUnlockCode(itemId: Int): String? {
        val jsonUnlockedItem = persistence.getString(itemId.toString(), "")!!

        if (!Utils.isEmpty(jsonUnlockedItem)) {
            val itemInfo = gson.fromJson(jsonUnlockedItem, UnlockedItemInfo::class.java)
            return itemInfo.code
        }

        return null
    }

    fun expirationDateOfUnlockedItem(itemId: Int): Calendar {
        val calendar = Calendar.getInstance()

        val jsonUnlockedItem = persistence.getString(itemId.toString(), "")!!
        // nothing stored for this id: fall back to the current time
        if (Utils.isEmpty(jsonUnlockedItem)) return calendar

        try {
            val itemInfo = gson.fromJson(jsonUnlockedItem, UnlockedItemInfo::class.java)
            val expirationDate = DateFormats.lockableItemExpiration.parse(itemInfo.expirationDateString)!!
            calendar.time = expirationDate
            return calendar
        } catch (e: ParseException) {
            throw IllegalArgumentException("Route with specified ID <$itemId> is NOT unlocked. It's either locked or does not support locking")
        }
    }

    fun isSupportLocking(lockableItem: LockableItem): Boolean {
        // A zero price means the item cannot be locked at all.
        return !CurrencyAmount.isZero(lockableItem.price)
    }

    protected abstract fun getStoreFileName(): String

    /**
     * A later call for the same id replaces the entry. apply() updates the in-memory values at
     * once and writes to disk in the background.
     */
    fun addUnlockedItem(itemId: Int, unlockedItemInfo: UnlockedItemInfo) {
        persistence.edit()
            .putString(itemId.toString(), gson.toJson(unlockedItemInfo))
            .apply()
    }
}
