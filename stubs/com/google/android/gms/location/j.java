/*
 * Stand-in for Play Services' geofencing request: the fences to register.
 */
package com.google.android.gms.location;

import java.util.List;

public final class j {

    final List<f> fences;

    j(final List<f> fences) {
        this.fences = fences;
    }
}
