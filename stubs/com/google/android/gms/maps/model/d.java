/*
 * Stand-in for Play Services' polygon drawn on the map.
 */
package com.google.android.gms.maps.model;

public final class d {

    public final PolygonOptions options;

    public d(final PolygonOptions options) {
        this.options = options;
    }
}
