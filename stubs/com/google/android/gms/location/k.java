/*
 * Stand-in for Play Services' geofencing request builder.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class k {

    private final List<f> fences = new ArrayList<f>();

    public k a(final f fence) {
        fences.add(fence);
        return this;
    }

    /**
     * Builds even with no fences; Play Services' builder throws then.
     */
    public j a() {
        return new j(new ArrayList<f>(fences));
    }
}
