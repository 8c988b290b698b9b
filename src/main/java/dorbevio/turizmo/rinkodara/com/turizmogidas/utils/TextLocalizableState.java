/*
 * Pairs an optional localizable text with a visibility flag. The text resolves only when getText
 * receives a Context, and a null text resolves to an empty string, which is what emptyNotVisible
 * produces.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;

/**
 * A text for a view and whether the view is shown.
 */
public class TextLocalizableState {

    private final StringLocalizable text;
    private final boolean visible;

    public TextLocalizableState(StringLocalizable text, boolean visible) {
        this.text = text;
        this.visible = visible;
    }

    public static TextLocalizableState emptyNotVisible() {
        return new TextLocalizableState(null, false);
    }

    public String getText(Context context) {
        return text == null ? "" : text.getString(context);
    }

    public boolean isVisible() {
        return visible;
    }
}
