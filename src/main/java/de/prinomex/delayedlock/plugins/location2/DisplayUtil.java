/*
 * Display helper for Map's padding: the height of the status bar that covers the top of the
 * screen.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Context;
import android.content.res.Resources;

class DisplayUtil {

    /**
     * The status bar's height in pixels, from the "status_bar_height" dimension of package
     * android, or 0 where there is none.
     */
    static int getTopInset(final Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
