/*
 * Stand-in for a Play Services geofence: a circle with an id, an expiry and the transitions that
 * it reports.
 */
package com.google.android.gms.location;

public final class f {

    public final String id;
    public final double latitude, longitude;
    public final float radius;
    public final long expiry;
    public final int transitions;

    f(final String id, final double latitude, final double longitude, final float radius,
            final long expiry, final int transitions) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiry = expiry;
        this.transitions = transitions;
    }

    public String f() {
        return id;
    }
}
