/*
 * A selectable filter choice: its type, the value compared with routes, a display title, and a
 * selected flag that the appliers read.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

/**
 * One choice of a filter type; its appliers compare the data with a route's value.
 */
public class Filter {

    private final RouteFilterType type;
    private final Object data;
    private final String title;
    /**
     * False until setSelected is called; it is the only mutable field, and the route list's
     * checkboxes change it.
     */
    private boolean selected;

    public Filter(RouteFilterType type, Object data, String title) {
        this.type = type;
        this.data = data;
        this.title = title;
    }

    public RouteFilterType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
