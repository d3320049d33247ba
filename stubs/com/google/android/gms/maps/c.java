/*
 * Stand-in for Play Services' map (a map renderer is not rebuilt here): it keeps what it is given,
 * the long-click listener, the my-location layer, the camera, the padding and the polygons.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.d;

import java.util.ArrayList;
import java.util.List;

public final class c {

    private final Context context;
    private e longClickListener;
    private boolean myLocationEnabled;
    public a camera = b.a(new LatLng(0, 0), 2f);
    public final int[] padding = new int[4];
    public final List<d> polygons = new ArrayList<d>();

    c(final Context context) {
        this.context = context;
    }

    public void a(final e listener) {
        longClickListener = listener;
    }

    public void a(final boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The my-location layer's fix from the fused provider, null while it has none. */
    public Location b() {
        if (!myLocationEnabled) {
            return null;
        }
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation("fused");
    }

    public void a(final a update) {
        camera = update;
    }

    public void a(final int left, final int top, final int right, final int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public d a(final PolygonOptions options) {
        final d polygon = new d(options);
        polygons.add(polygon);
        return polygon;
    }

    void longClick() {
        if (longClickListener != null) {
            longClickListener.a(camera.target);
        }
    }
}
