/*
 * Map screen that draws each saved location as a 30-point polygon, with long clicks handled by
 * MapLongClickListener. When started with lon/lat extras it centers on them; otherwise it uses the
 * map's own location or the best last-known fix from any provider. From API 19 it derives padding
 * from the gap between the real and the usable display metrics.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class Map extends FragmentActivity {

    /**
     * Obtained from the map fragment in onCreate. When it is null the activity shows a message and
     * finishes with no other setup.
     */
    private com.google.android.gms.maps.c googleMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .N();
        if (googleMap == null) {
            Toast.makeText(this, "Unable to load map - please try again", Toast.LENGTH_LONG).show();
            finish();
        } else {
            googleMap.a(new MapLongClickListener(this));
            LocationDatabase db = LocationDatabase.getInstance(this);
            Cursor locations = db.queryLocations(null, null, null, null, null, null);
            locations.moveToFirst();

            while (!locations.isAfterLast()) {
                // A null projection puts long at index 0 and lat at index 1, and LatLng takes
                // latitude first. A true disableDelay draws the semi-transparent red colour,
                // otherwise semi-transparent green.
                addCircle(new LatLng(locations.getDouble(1), locations.getDouble(0)),
                        locations.getFloat(2), locations.getInt(3) == 1);
                locations.moveToNext();
            }

            locations.close();
            db.close();
            googleMap.a(true);

            LatLng location = null;
            // 1000 serves as the "no extra" default. Real longitudes lie within ±180, so any value
            // below 999 means the caller supplied coordinates. Opened without extras, the value is
            // 1000 and the else branch runs.
            if (getIntent().getDoubleExtra("lon", 1000) < 999) {
                double lon = getIntent().getDoubleExtra("lon", 0);
                double lat = getIntent().getDoubleExtra("lat", 0);
                location = new LatLng(lat, lon);
            } else {
                Location loc = googleMap.b();
                if (loc == null) {
                    // fall back to the last known location of all providers
                    LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                    List<String> providers = lm.getAllProviders();
                    // The search starts from the worst accuracy and time 0. The first non-null fix
                    // is taken, and a later provider replaces it only if its fix is both newer and
                    // more accurate.
                    float bestAcc = Float.MAX_VALUE;
                    long bestTime = 0;
                    for (String provider : providers) {
                        Location l = lm.getLastKnownLocation(provider);
                        if (l != null) {
                            final float acc = l.getAccuracy();
                            final long time = l.getTime();
                            if (time > bestTime && acc < bestAcc) {
                                loc = l;
                                bestAcc = acc;
                                bestTime = time;
                            } else if (time < bestTime && bestAcc == Float.MAX_VALUE &&
                                    time > bestTime) {
                                loc = l;
                                bestTime = time;
                            }
                        }
                    }
                }
                if (loc != null)
                    location = new LatLng(loc.getLatitude(), loc.getLongitude());
            }

            // If no location came from either the extras or the fallback, the camera is left where
            // it was.
            if (location != null) {
                googleMap.a(com.google.android.gms.maps.b.a(location, 16f));
            }
            if (Build.VERSION.SDK_INT >= 19) {
                int top = DisplayUtil.getTopInset(this);
                DisplayMetrics realMetrics = new DisplayMetrics();
                DisplayMetrics usableMetrics = new DisplayMetrics();
                Display display = getWindowManager().getDefaultDisplay();
                display.getMetrics(usableMetrics);
                CompatUtils.readRealMetrics(display, realMetrics);
                // bottom is the real height minus the usable height minus the top inset, clamped
                // at 0. For example, 1920 − 1776 − 72 gives 72.
                int bottom = Math.max(0, realMetrics.heightPixels - usableMetrics.heightPixels
                        - DisplayUtil.getTopInset(this));
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the width gap becomes right padding. For example, 1920 real
                    // minus 1794 usable gives 126.
                    int right = realMetrics.widthPixels - usableMetrics.widthPixels;
                    googleMap.a(0, top, right, bottom);
                } else {
                    googleMap.a(0, top, 0, bottom);
                }
            }
        }
    }

    /**
     * Uses a flat-earth approximation to turn a metre offset at the given angle into degrees. The
     * latitude offset is y/R radians. The longitude offset is divided by cos(latitude) as well, so
     * it grows toward the poles. For example, 100 m at angle 0 and latitude 60° adds
     * 100/(6371000·0.5) rad, about 0.0018°, to the longitude.
     */
    private LatLng pointOnCircle(final LatLng coordinate, final float radius, final double angle) {

        double x = radius * Math.cos(angle);
        double y = radius * Math.sin(angle);

        double latitude = coordinate.a;
        double longitude = coordinate.b;

        double earthRadius = 6371000; // meters

        double new_latitude = y / earthRadius / Math.PI * 180 + latitude;
        double new_longitude =
                x / (earthRadius * Math.cos(latitude / 180 * Math.PI)) / Math.PI * 180 + longitude;

        return new LatLng(new_latitude, new_longitude);
    }

    com.google.android.gms.maps.model.d addCircle(final LatLng center, final float radius,
            final boolean disableDelay) {
        List<LatLng> points = new ArrayList<LatLng>();
        // Thirty points spaced 2π/30 rad (12°) apart approximate the circle. A higher count gives
        // smoother edges at more cost.
        for (int i = 0; i < 30; i++) {
            double angle = i * 2 * Math.PI / 30;
            points.add(pointOnCircle(center, radius, angle));
        }
        return googleMap.a(new PolygonOptions().a(points).a(0f)
                .a(disableDelay ? 0x99ff0000 : 0x9900ff00));
    }
}
