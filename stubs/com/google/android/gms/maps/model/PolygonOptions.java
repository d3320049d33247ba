/*
 * Stand-in for Play Services' polygon options: the outline points, stroke width and fill colour.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    public final List<LatLng> points = new ArrayList<LatLng>();
    public float strokeWidth;
    public int fillColor;

    public PolygonOptions a(final Iterable<LatLng> outline) {
        for (final LatLng point : outline) {
            points.add(point);
        }
        return this;
    }

    public PolygonOptions a(final float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions a(final int color) {
        fillColor = color;
        return this;
    }
}
