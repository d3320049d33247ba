/*
 * Stand-in for the support library's fragment manager, over the platform fragment manager.
 */
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;

public final class q {

    private final FragmentManager manager;

    q(final FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment a(final int id) {
        return manager.findFragmentById(id);
    }
}
