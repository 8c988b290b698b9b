/*
 * A media file reference; getAnyUrl returns the url field unchanged.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

public class MediaFileModel {

    public String url;

    public String getAnyUrl() {
        return url;
    }
}
