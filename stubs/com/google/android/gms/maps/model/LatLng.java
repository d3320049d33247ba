/*
 * Stand-in for Play Services' map coordinate: a latitude and b longitude, in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double a;
    public final double b;

    public LatLng(final double latitude, final double longitude) {
        this.a = latitude;
        this.b = longitude;
    }
}
