/*
 * A route's point of interest: id, name, opening times and audio, kept in public fields.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime;

public class PoiModel2 {

    public int id;
    public String name;
    public WorkTime workTime;
    public MediaFileModel audio;

    public int getId() {
        return id;
    }
}
