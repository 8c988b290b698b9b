/*
 * Builds the selectable filters according to BuildConfig flags. City filters come from the
 * distinct cities of the given routes, in first-seen order. Travel type filters come from a fixed
 * list, with their titles taken from resources.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Filters of the enabled types: one per city of the routes, one per travel type the app knows.
 */
public class RoutesFiltersCreator {

    private final Context context;
    private final List<RouteModel> routes;

    public RoutesFiltersCreator(Context context, List<RouteModel> routes) {
        this.context = context;
        this.routes = routes;
    }

    public List<Filter> create() {
        List<Filter> filters = new ArrayList<>();
        if (BuildConfig.ROUTE_CITY_FILTER_ENABLED) {
            // LinkedHashSet drops repeated cities but keeps first-seen order: cities A, B, A give
            // two filters, A then B.
            Set<String> cities = new LinkedHashSet<>();
            for (RouteModel route : routes) {
                cities.add(route.city);
            }
            for (String city : cities) {
                // The city string serves as both the matched value and the title.
                filters.add(new Filter(RouteFilterType.CITY, city, city));
            }
        }
        if (BuildConfig.ROUTE_TRAVEL_TYPE_FILTER_ENABLED) {
            // Titles are paired with TRAVEL_TYPES by index, so the array needs at least as many
            // entries, in the same order.
            String[] titles = context.getResources().getStringArray(R.array.travel_types);
            for (int i = 0; i < Utils.TRAVEL_TYPES.length; i++) {
                filters.add(new Filter(RouteFilterType.TRAVEL_TYPE, Utils.TRAVEL_TYPES[i], titles[i]));
            }
        }
        return filters;
    }
}
