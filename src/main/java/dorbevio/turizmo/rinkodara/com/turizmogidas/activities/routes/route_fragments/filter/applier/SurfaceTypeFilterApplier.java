/*
 * Keeps routes whose surface type string equals the value of a selected surface filter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

public class SurfaceTypeFilterApplier extends FiltersApplier {

    public SurfaceTypeFilterApplier(List<Filter> filters, RouteFilterType type) {
        super(filters, type);
    }

    @Override
    protected boolean matches(RouteModel route, Object filterData) {
        // Called on the filter value, so a null route surface type never matches; the comparison
        // is exact and case-sensitive.
        return filterData.equals(route.surfaceType);
    }
}
