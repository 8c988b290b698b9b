/*
 * Keeps routes whose free or paid status equals the value of a selected price filter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

public class PriceTypeFilterApplier extends FiltersApplier {

    public PriceTypeFilterApplier(List<Filter> filters, RouteFilterType type) {
        super(filters, type);
    }

    /**
     * The filter data is "free" or "paid".
     */
    @Override
    protected boolean matches(RouteModel route, Object filterData) {
        // The route's status is turned into the same strings and compared: a null price or an
        // amount of 0 gives free, and any other amount, such as 2.50, gives paid.
        return filterData.equals(CurrencyAmount.isZero(route.price) ? "free" : "paid");
    }
}
