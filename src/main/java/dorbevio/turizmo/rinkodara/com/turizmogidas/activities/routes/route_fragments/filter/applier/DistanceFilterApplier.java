/*
 * Keeps routes no longer than a selected distance limit.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

public class DistanceFilterApplier extends FiltersApplier {

    public DistanceFilterApplier(List<Filter> filters, RouteFilterType type) {
        super(filters, type);
    }

    /**
     * The filter data is the longest distance in km.
     */
    @Override
    protected boolean matches(RouteModel route, Object filterData) {
        // The data must be a Double, or the cast throws. The bound is inclusive: with limits 5.0
        // and 10.0 selected, a 7 km route passes through 10.0, and a route with unknown distance 0
        // passes any limit.
        return route.distance <= (Double) filterData;
    }
}
