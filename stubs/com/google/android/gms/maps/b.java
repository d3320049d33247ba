/*
 * Stand-in for Play Services' camera update factory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b {

    public static a a(final LatLng target, final float zoom) {
        return new a(target, zoom);
    }
}
