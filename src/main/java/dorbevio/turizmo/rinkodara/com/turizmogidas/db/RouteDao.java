/*
 * Parses routes from the routes.json asset with Gson on every call, keeping the file's order; get
 * scans the full list for an id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Routes as the server orders them, read from the routes.json asset.
 */
public class RouteDao {

    /**
     * Uri needs this adapter: a JSON string is turned into a Uri with Uri.parse.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Uri.class, (JsonDeserializer<Uri>) (json, type, context) -> Uri.parse(json.getAsString()))
            .create();

    /**
     * Null when no route has this id.
     */
    public RouteModel get(int id) {
        // Passing -1 reads the full list, so each lookup parses the whole file.
        for (RouteModel route : getOrderedByServer(-1)) {
            if (route.routeId == id) {
                return route;
            }
        }
        return null;
    }

    /**
     * At most limit routes; -1 returns all of them.
     */
    public List<RouteModel> getOrderedByServer(int limit) {
        try (Reader reader = new InputStreamReader(App.getInstance().getAssets().open("routes.json"), StandardCharsets.UTF_8)) {
            List<RouteModel> routes = Arrays.asList(GSON.fromJson(reader, RouteModel[].class));
            // A negative limit, or one at least the list size, returns the whole fixed-size list;
            // otherwise a view of the first entries, so a limit of 3 out of 10 routes gives routes
            // 0 to 2.
            return limit < 0 || limit >= routes.size() ? routes : routes.subList(0, limit);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception.
            throw new IllegalStateException("routes.json can't be read", e);
        }
    }
}
