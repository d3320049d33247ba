/*
 * Stand-in for Play Services' camera update: a target and a zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class a {

    public final LatLng target;
    public final float zoom;

    a(final LatLng target, final float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
