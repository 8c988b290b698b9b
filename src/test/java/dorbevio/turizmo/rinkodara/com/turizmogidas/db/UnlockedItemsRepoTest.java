/*
 * Checks UnlockedItemsRepo.isUnlocked and ItemUnlockedDeterminer against stored expirations
 * relative to the current time. Each unlock is written with the app's own expiration format, so
 * reading it back parses it. A later write for the same route replaces the earlier one. The
 * determiner test expects no Play services here, so only a stored unlock turns its answer to true.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ItemUnlockedDeterminer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockedItemsRepoTest {

    private final UnlockedRoutesRepo repo = new UnlockedRoutesRepo(RuntimeEnvironment.getApplication());
    private final RouteDao routes = new RouteDao();

    private void storeUnlockExpiringIn(int routeId, long fromNowMs) {
        Date expiration = new Date(System.currentTimeMillis() + fromNowMs);
        repo.addUnlockedItem(routeId, new UnlockedItemInfo("CODE", DateFormats.INSTANCE.getLockableItemExpiration().format(expiration)));
    }

    private Boolean determine(RouteModel route) {
        // A one-slot array lets the lambda store the answer. It stays null if the listener is not
        // called synchronously, and the assertions against false or true would then fail.
        Boolean[] answer = {null};
        new ItemUnlockedDeterminer(RuntimeEnvironment.getApplication(), repo).determine(route, unlocked -> answer[0] = unlocked);
        return answer[0];
    }

    @Test
    public void freeItemIsUnlockedAndPaidOneOnlyUntilItsStoredExpiration() {
        // Route 1 needs no unlock, so it counts as unlocked with nothing stored.
        assertTrue(repo.isUnlocked(routes.get(1)));
        RouteModel paid = routes.get(2);
        assertFalse(repo.isUnlocked(paid));
        storeUnlockExpiringIn(2, 3_600_000);
        assertTrue(repo.isUnlocked(paid));
        // An expiration one hour in the past overwrites the earlier one and locks the route again.
        storeUnlockExpiringIn(2, -3_600_000);
        assertFalse(repo.isUnlocked(paid));
    }

    @Test
    public void determinerAnswersFromTheRepoAndLockedWithoutPlayServices() {
        assertEquals(false, determine(routes.get(3)));
        storeUnlockExpiringIn(3, 3_600_000);
        assertEquals(true, determine(routes.get(3)));
    }
}
