/*
 * The filter kinds; each applier acts only on the filters of the type it was given.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

public enum RouteFilterType {
    CITY, TRAVEL_TYPE, PRICE_TYPE, SURFACE_TYPE, DIFFICULTY, DISTANCE
}
