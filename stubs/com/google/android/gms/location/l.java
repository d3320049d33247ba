/*
 * Stand-in for Play Services' location services entry point: the API token for the client
 * builder and the geofencing API.
 */
package com.google.android.gms.location;

public final class l {

    public static final com.google.android.gms.common.api.a a =
            new com.google.android.gms.common.api.a();

    public static final h c = new h();
}
