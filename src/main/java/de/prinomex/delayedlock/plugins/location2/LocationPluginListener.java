/*
 * Tracks the device's network-provider position against saved circular locations and tells the
 * main app when the device enters or leaves one. Locations are loaded once from LocationDatabase
 * and split into two lists by a flag column. addLocation and removeLocation keep the lists current
 * and start or stop location updates as the lists fill or empty. Each fix is matched in
 * onLocationChanged, and the inside/outside state is kept in the multi-process preference flags
 * "inLocation" and "inLocationApp", so it persists between fixes.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class LocationPluginListener implements LocationListener {

    private final Context context;
    /**
     * Both lists hold Location objects from createLocation, whose accuracy field carries the saved
     * radius. appLocations gets rows whose flag column is 1, and regularLocations gets all other
     * rows.
     */
    private List<Location> regularLocations, appLocations;

    /**
     * Loads every saved row once. After that, the lists change only through addLocation and
     * removeLocation.
     */
    LocationPluginListener(final Context context) {
        this.context = context;
        LocationDatabase db = LocationDatabase.getInstance(context);
        Cursor c = db.queryLocations(null, null, null, null, null, null);
        // Calling moveToFirst and then testing isAfterLast makes an empty cursor skip the loop.
        c.moveToFirst();
        regularLocations = new ArrayList<Location>(c.getCount());
        appLocations = new ArrayList<Location>(c.getCount());
        while (!c.isAfterLast()) {
            // Column 3 selects the list. Columns 0, 1 and 2 go to createLocation as its longitude,
            // latitude and radius arguments.
            if (c.getInt(3) == 1)
                appLocations.add(createLocation(c.getDouble(0), c.getDouble(1), c.getFloat(2)));
            else
                regularLocations.add(createLocation(c.getDouble(0), c.getDouble(1), c.getFloat(2)));
            c.moveToNext();
        }
        c.close();
        db.close();
        // With no locations of a kind, the device cannot be inside one, so a flag left true from
        // earlier is cleared. commit writes synchronously.
        if (regularLocations.isEmpty())
            context.getSharedPreferences("DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS)
                    .edit().putBoolean("inLocation", false).commit();
        if (appLocations.isEmpty())
            context.getSharedPreferences("DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS)
                    .edit().putBoolean("inLocationApp", false).commit();
        // Updates are requested only when something can match: from the network provider, at most
        // every 600000 ms (10 minutes) and after 100 m of movement.
        if (regularLocations.isEmpty() == false || appLocations.isEmpty() == false) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 100, this);
        }
    }

    public int getLocationCount() {
        return (regularLocations != null ? regularLocations.size() : 0) + (appLocations != null ? appLocations.size() : 0);
    }

    public void addLocation(double longitude, double latitude, float radius, boolean deactivateApp) {

        // Radii below 0.1 are ignored on both add and remove, so such a location is never tracked.
        if (radius < 0.1)
            return;

        // Updates start only when going from no locations to the first one, because the
        // constructor already requested them if either list was non-empty.
        if (regularLocations.isEmpty() && appLocations.isEmpty()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 100, this);
        }
        if (deactivateApp)
            appLocations.add(createLocation(longitude, latitude, radius));
        else
            regularLocations.add(createLocation(longitude, latitude, radius));
    }

    /**
     * Mirrors addLocation: removes from the list chosen by deactivateApp, clears the flag of any
     * list that became empty, and stops updates once both lists are empty.
     */
    public void removeLocation(double longitude, double latitude, float radius, boolean deactivateApp) {
        if (radius < 0.1)
            return;
        if (deactivateApp)
            appLocations.remove(findLocation(appLocations, longitude, latitude, radius));
        else
            regularLocations.remove(findLocation(regularLocations, longitude, latitude, radius));
        if (regularLocations.isEmpty())
            context.getSharedPreferences("DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS)
                    .edit().putBoolean("inLocation", false).commit();
        if (appLocations.isEmpty())
            context.getSharedPreferences("DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS)
                    .edit().putBoolean("inLocationApp", false).commit();
        if (regularLocations.isEmpty() && appLocations.isEmpty()) {
            // no more locations -> stop listening
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The flags are re-read on every fix, so changes made by enableLock or by another process
        // are seen here.
        final SharedPreferences pref = context.getSharedPreferences("DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS);
        boolean inLocation = pref.getBoolean("inLocation", false);
        boolean inLocationApp = pref.getBoolean("inLocationApp", false);
        // App locations are checked first. A match returns early, so regular locations and the
        // leave handling are skipped for that fix, and "inLocation" keeps its value.
        for (Location loc : appLocations) {
            // A fix matches when the two centres are no further apart than the saved radius plus
            // the fix's own accuracy, both in metres. For example, radius 200 and accuracy 50
            // match up to 250 m.
            if (loc.distanceTo(location) <= loc.getAccuracy() + location.getAccuracy()) {
                // The broadcast is sent only on the change from outside to inside, so repeated
                // fixes in the same place send nothing.
                if (!inLocationApp) {
                    context.sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.TOGGLEENABLED")
                            .putExtra("new", false).putExtra("event", "location"));
                    pref.edit().putBoolean("inLocationApp", true).commit();
                }
                return;
            }
        }
        for (Location loc : regularLocations) {
            if (loc.distanceTo(location) <= loc.getAccuracy() + location.getAccuracy()) {
                if (!inLocation) {
                    // Entering a regular location: asks the app to disable the lock, records the
                    // state, and enables UnlockReceiver, which enableLock disables again.
                    context.sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.DISABLELOCK")
                            .putExtra("event", "location-plugin"));
                    pref.edit().putBoolean("inLocation", true).commit();
                    // activate unlock receiver
                    context.getPackageManager().setComponentEnabledSetting(
                            new ComponentName(context, UnlockReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    // Wi-Fi is switched on only when "enableWifi" is set and airplane mode is off.
                    // Any exception is printed and swallowed, so the state already saved stays.
                    if (pref.getBoolean("enableWifi", false)) {
                        try {
                            if (Build.VERSION.SDK_INT >= 17 ?
                                    CompatUtils.isAirplaneModeOn(context) :
                                    Settings.System.getInt(context.getContentResolver(),
                                            Settings.Global.AIRPLANE_MODE_ON) == 1)
                                return; // in airplane mode, don't re-activate wifi
                            ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                                    .setWifiEnabled(true);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
        }
        // No location matched. Each flag that is still true means the device has just left, so its
        // leave action runs once and clears the flag.
        if (inLocationApp) {
            context.sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.TOGGLEENABLED")
                    .putExtra("new", true).putExtra("event", "location"));
            pref.edit().putBoolean("inLocationApp", false).commit();
        }

        if (inLocation)
            enableLock(context, pref);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // With the network provider off, no further fixes arrive. A regular inside state is ended
        // through enableLock, while "inLocationApp" is only cleared, without a broadcast.
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            SharedPreferences pref = context.getSharedPreferences("DelayedLockLocationPlugin",
                    Context.MODE_MULTI_PROCESS);
            if (pref.getBoolean("inLocation", false))
                enableLock(context, pref);
            if (pref.getBoolean("inLocationApp", false))
                pref.edit().putBoolean("inLocationApp", false).commit();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The provider string is only a label. The radius goes into accuracy so that onLocationChanged
     * can read it with getAccuracy.
     */
    private Location createLocation(double longitude, double latitude, float accuracy) {
        Location loc = new Location("DelayedLock Location Plugin");
        loc.setAccuracy(accuracy);
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    /**
     * Location does not compare by value, so the entry is found by its values, with the
     * coordinates rounded to the seven decimals that LocationDatabase stores. Null if none matches.
     */
    private Location findLocation(List<Location> list, double longitude, double latitude,
            float radius) {
        for (Location loc : list)
            if (Math.round(loc.getLongitude() * 1E7) == Math.round(longitude * 1E7)
                    && Math.round(loc.getLatitude() * 1E7) == Math.round(latitude * 1E7)
                    && loc.getAccuracy() == radius)
                return loc;
        return null;
    }

    /**
     * Static so that other classes can re-lock without an instance. It broadcasts the enable,
     * clears "inLocation" and disables UnlockReceiver, with DONT_KILL_APP keeping the process
     * alive.
     */
    public static void enableLock(Context context, SharedPreferences pref) {
        context.sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.ENABLELOCK")
                .putExtra("event", "location-plugin"));
        pref.edit().putBoolean("inLocation", false).commit();
        // deactivate unlock receiver
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, UnlockReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
