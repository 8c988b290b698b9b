/*
 * The base of the per-type filters: apply picks the selected filters of one type from a shared
 * list and keeps each route that matches at least one of them. Subclasses supply only the
 * single-filter test in matches.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the routes that match any selected filter of its type; with none selected, all of them.
 */
public abstract class FiltersApplier {

    private final List<Filter> filters;
    private final RouteFilterType type;

    public FiltersApplier(List<Filter> filters, RouteFilterType type) {
        this.filters = filters;
        this.type = type;
    }

    public List<RouteModel> apply(List<RouteModel> routes) {
        // Filters of other types are ignored, so one list can hold filters of every type.
        List<Filter> selected = new ArrayList<>();
        for (Filter filter : filters) {
            if (filter.getType() == type && filter.isSelected()) {
                selected.add(filter);
            }
        }
        if (selected.isEmpty()) {
            // Returns the same list instance, not a copy.
            return routes;
        }
        List<RouteModel> result = new ArrayList<>();
        for (RouteModel route : routes) {
            // Works as OR within a type: a route is added once, at the first selected filter it
            // matches; with cities A and B selected, routes in A or in B are kept.
            for (Filter filter : selected) {
                if (matches(route, filter.getData())) {
                    result.add(route);
                    break;
                }
            }
        }
        return result;
    }

    protected abstract boolean matches(RouteModel route, Object filterData);
}
