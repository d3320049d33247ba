/*
 * Stand-in for Play Services' map long-click listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface e {

    void a(LatLng point);
}
