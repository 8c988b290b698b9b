/*
 * A route as parsed from JSON into public fields; as a LockableItem its id is routeId, and its
 * price decides whether it counts as free.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.net.Uri;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;

import java.util.List;

public class RouteModel implements LockableItem {

    public int routeId;
    public String name;
    public String city;
    public String travelType;
    public String surfaceType;
    public String difficulty;
    public CurrencyAmount price;
    /**
     * Filled from a JSON string by the Uri adapter that RouteDao registers.
     */
    public Uri purchaseCartLink;
    public List<MediaFileModel> photosMedia;
    /**
     * Minutes.
     */
    public int duration;
    /**
     * Kilometres; 0 when unknown.
     */
    public double distance;
    /**
     * Boxed, so it stays null when the parsed JSON has no value, unlike the primitive fields,
     * which default to 0.
     */
    public Integer thumbRate;
    public List<PoiModel2> poiList;
    /**
     * Made for one customer: listed only where the user unlocked it, or individual routes are shown.
     */
    public boolean individual;

    @Override
    public int getId() {
        return routeId;
    }

    @Override
    public CurrencyAmount getPrice() {
        return price;
    }

    @Override
    public String getGooglePlayItemId() {
        // For routeId 42 this gives route_42.
        return "route_" + routeId;
    }

    public List<PoiModel2> getPoiList() {
        return poiList;
    }

    public String getTravelType() {
        return travelType;
    }
}
