/*
 * Static helpers for null-or-empty checks, past dates, distance text and travel-type icons.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * The travel types the app knows, in the order of R.array.travel_types.
     */
    public static final String[] TRAVEL_TYPES = {"walking", "cycling", "driving"};

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isTimePassed(Date date) {
        return date.before(new Date());
    }

    /**
     * Locale.US keeps the decimal point a dot in any device locale, so 2.0 gives "2.0 km".
     */
    public static String formatDistance(double km) {
        return String.format(Locale.US, "%.1f km", km);
    }

    /**
     * A null or unknown travel type falls back to the walking icon.
     */
    public static int getTravelTypeDrawableId(String travelType) {
        if ("cycling".equals(travelType)) {
            return R.drawable.cycling;
        } else if ("driving".equals(travelType)) {
            return R.drawable.driving;
        }
        return R.drawable.walking;
    }
}
