/*
 * Splits minutes into whole hours and a remainder and drops a zero part, though 0 minutes gives "0
 * min".
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

public class PrettyTime {

    /**
     * E.g. "1 h 30 min", "2 h", "45 min".
     */
    public String getDurationString(int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (hours == 0) {
            return rest + " min";
        }
        return rest == 0 ? hours + " h" : hours + " h " + rest + " min";
    }
}
