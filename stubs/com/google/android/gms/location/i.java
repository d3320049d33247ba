/*
 * Stand-in for Play Services' geofencing event, read from the intent that Play Services sends
 * through the registered pending intent: the transition (1 enter, 2 exit) and the ids of the
 * triggering fences, under the two extras named here.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class i {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.transition";
    public static final String EXTRA_FENCES = "com.google.android.gms.location.fences";

    private final int transition;
    private final List<f> fences;

    private i(final int transition, final List<f> fences) {
        this.transition = transition;
        this.fences = fences;
    }

    public static i a(final Intent intent) {
        final List<f> fences = new ArrayList<f>();
        final String[] ids = intent.getStringArrayExtra(EXTRA_FENCES);
        if (ids != null) {
            for (final String id : ids) {
                fences.add(new g().a(id).a());
            }
        }
        return new i(intent.getIntExtra(EXTRA_TRANSITION, -1), fences);
    }

    /** True when the intent carries no event. */
    public boolean a() {
        return transition == -1;
    }

    public int b() {
        return transition;
    }

    public List<f> c() {
        return fences;
    }
}
