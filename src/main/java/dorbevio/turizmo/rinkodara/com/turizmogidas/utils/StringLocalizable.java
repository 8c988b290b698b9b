package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;

/**
 * A string resource and its format arguments, turned into text once a Context is at hand.
 */
public class StringLocalizable {

    private final int resId;
    private final String[] args;

    public StringLocalizable(int resId, String[] args) {
        this.resId = resId;
        this.args = args;
    }

    public String getString(Context context) {
        return context.getString(resId, (Object[]) args);
    }
}
