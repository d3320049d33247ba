/*
 * Main settings screen. If some activity answers the PREFERENCES action, onCreate builds the
 * screen. It adds a permission notice, a map button, Wi-Fi and geofence checkboxes backed by the
 * shared preferences, and the saved-location list. It then starts LocationService. If no activity
 * answers, it shows a not-found layout with a trial link instead. onResume reloads the list from
 * LocationDatabase and shows or hides the location-provider notice.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Locations extends Activity {

    /**
     * Set in onCreate before loadLocations first runs; each loadLocations call replaces its items.
     */
    LocationAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // getLaunchIntentForPackage returns null when the package is missing, so addFlags
                // throws. The catch swallows this and the case falls through to the default
                // handling.
                try {
                    startActivity(getPackageManager()
                            .getLaunchIntentForPackage("de.prinomex.delayedlock2.trial")
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                    return true;
                } catch (Exception e) {
                    // DelayedLock not found
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any installed activity that resolves this action counts as the lock app being present.
        // Only then is the full screen built.
        if (hasActivityFor("de.prinomex.delayedlock.PREFERENCES")) {
            setContentView(R.layout.main);
            getActionBar().setDisplayHomeAsUpEnabled(true);

            // With the permission granted the notice is hidden. Without it, tapping the notice
            // runs UninstallOwnAppListener.
            if (getPackageManager().checkPermission(
                    "de.prinomex.delayedlock.permission.LOCK_UNLOCK",
                    getPackageName()) == PackageManager.PERMISSION_GRANTED)
                findViewById(R.id.permission).setVisibility(View.GONE);
            else
                findViewById(R.id.permission)
                        .setOnClickListener(new UninstallOwnAppListener(this));

            findViewById(R.id.map).setOnClickListener(new OpenMapClickListener(this));
            SharedPreferences prefs =
                    getSharedPreferences("DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS);

            CheckBox wifi = (CheckBox) findViewById(R.id.wifi);
            // Devices without telephony never see the Wi-Fi option, so "enableWifi" keeps whatever
            // value it had.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) == false)
                wifi.setVisibility(View.GONE);
            else {
                wifi.setChecked(prefs.getBoolean("enableWifi", false));
                wifi.setOnCheckedChangeListener(new WifiToggleListener(this, prefs));
            }

            CheckBox geofence = (CheckBox) findViewById(R.id.geofences);
            // The geofence option appears only when the same check call returns 0, the test the
            // receivers use before starting GeofenceUpdateService.
            if (com.google.android.gms.common.f.a(this) != 0) {
                // Play Services not available - can't use geofences
                geofence.setVisibility(View.GONE);
            } else {
                geofence.setChecked(prefs.getBoolean("geofences", false));
                geofence.setOnCheckedChangeListener(new GeofenceToggleListener(this, prefs));
            }

            ListView list = (ListView) findViewById(R.id.locations);
            list.setDivider(null);
            adapter = new LocationAdapter(this);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new LocationItemClickListener(this));
            // The com.a.a.a.a instance is both the touch listener and, through its a() method, the
            // scroll listener, and it reports to DeleteLocationsListener.
            com.a.a.a.a touchListener = new com.a.a.a.a(list, new DeleteLocationsListener(this));
            list.setOnTouchListener(touchListener);
            list.setOnScrollListener(touchListener.a());
            loadLocations();

            TrialChecker.checkLicense(this);

            // Action byte 0 matches no case in LocationService. It only re-evaluates the location
            // count or hands off to geofences.
            startService(new Intent(this, LocationService.class).putExtra("action", (byte) 0));

        } else {
            setContentView(R.layout.notfound);
            findViewById(R.id.trial).setOnClickListener(new OpenTrialMarketListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The not-found layout has neither the list nor the notice.
        if (adapter == null)
            return;
        loadLocations();
        // The notice stays visible and clickable only when both the GPS and network providers are
        // off.
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            findViewById(R.id.gpsdisabled)
                    .setOnClickListener(new OpenLocationSettingsListener(this));
        } else {
            findViewById(R.id.gpsdisabled).setVisibility(View.GONE);
        }
    }

    /**
     * A null projection returns the columns in table order: 0 long, 1 lat, 2 radius, 3
     * disableDelay. SavedLocation takes latitude first, so index 1 is read before index 0.
     */
    private void loadLocations() {
        LocationDatabase db = LocationDatabase.getInstance(this);
        Cursor locations = db.queryLocations(null, null, null, null, null, null);
        // For an empty table moveToFirst fails and isAfterLast is true. The loop is skipped and
        // the adapter gets an empty list.
        locations.moveToFirst();

        List<SavedLocation> locationsList = new ArrayList<SavedLocation>(locations.getCount());
        while (!locations.isAfterLast()) {
            locationsList.add(new SavedLocation(locations.getDouble(1), locations.getDouble(0),
                    locations.getFloat(2), locations.getInt(3) == 1));
            locations.moveToNext();
        }

        locations.close();
        // Decrements the shared helper's open count; the database itself closes only at zero.
        db.close();

        adapter.setItems(locationsList);
    }

    private boolean hasActivityFor(final String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> list =
                getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
