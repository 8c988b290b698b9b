package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

/**
 * The view to show: "routeList", "routeClick" or "poiClick".
 */
public class UpdateAction {

    private String action;
    private boolean onBackPressed;

    public UpdateAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    /**
     * One step back: poiClick → routeClick → routeList, which stays.
     */
    public void moveActionUp() {
        if ("poiClick".equals(action)) {
            action = "routeClick";
        } else {
            action = "routeList";
        }
    }
}
