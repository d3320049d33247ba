/*
 * Stand-in for Play Services' geofence builder.
 */
package com.google.android.gms.location;

public final class g {

    private String id;
    private double latitude, longitude;
    private float radius;
    private long expiry;
    private int transitions;

    public g a(final double latitude, final double longitude, final float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        return this;
    }

    public g a(final String id) {
        this.id = id;
        return this;
    }

    /** Expiry in milliseconds; -1 never expires. */
    public g a(final long expiry) {
        this.expiry = expiry;
        return this;
    }

    /** Transitions to report: 1 enter, 2 exit, or both. */
    public g a(final int transitions) {
        this.transitions = transitions;
        return this;
    }

    public f a() {
        // Only a missing id throws here; Play Services' builder also throws when region,
        // transitions or expiry are unset.
        if (id == null) {
            throw new IllegalArgumentException("Geofence id not set");
        }
        return new f(id, latitude, longitude, radius, expiry, transitions);
    }
}
