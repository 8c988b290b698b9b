/*
 * Filters a route list against the user's unlocked items, building a new list and leaving the
 * input untouched.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves out the individual routes that this user has not unlocked.
 */
public class NotRelatedToUserRoutesRemover {

    private final UnlockedItemsRepo unlockedRoutesRepo;

    public NotRelatedToUserRoutesRemover(UnlockedItemsRepo unlockedRoutesRepo) {
        this.unlockedRoutesRepo = unlockedRoutesRepo;
    }

    public List<RouteModel> remove(List<RouteModel> routes) {
        List<RouteModel> related = new ArrayList<>();
        for (RouteModel route : routes) {
            // Routes that are not individual always pass without a repo lookup; an individual
            // route is kept only if the repo reports it unlocked.
            if (!route.individual || unlockedRoutesRepo.isUnlocked(route)) {
                related.add(route);
            }
        }
        return related;
    }
}
