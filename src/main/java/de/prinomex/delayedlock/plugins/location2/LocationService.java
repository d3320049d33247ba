/*
 * Keeps location tracking running when geofences are not used. On each start, if the "geofences"
 * preference is on and the check call returns 0, it hands off to GeofenceUpdateService and stops.
 * Otherwise it keeps one LocationPluginListener and applies the intent's action byte: 1 stops, 2
 * adds and 3 removes a location. It returns START_STICKY only while the listener reports at least
 * one location. onDestroy removes the listener from LocationManager updates.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.IBinder;

public class LocationService extends Service {

    /**
     * Created on the first start that does not hand off, kept across later starts, and
     * unregistered and cleared in onDestroy.
     */
    private LocationPluginListener locationListener;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        int locationCount = 0;
        SharedPreferences prefs = getSharedPreferences("DelayedLockLocationPlugin",
                Context.MODE_MULTI_PROCESS);

        if (prefs.getBoolean("geofences", false)
                && com.google.android.gms.common.f.a(this) == 0) {
            // geofences enabled - forward to the geofence service
            startService(new Intent(this, GeofenceUpdateService.class));
            // locationCount stays 0 on this path, so the return below is START_NOT_STICKY.
            stopSelf();
        } else {

            if (locationListener == null)
                locationListener = new LocationPluginListener(this);

            // A sticky restart by the system can pass a null intent. No action is applied then,
            // and only the location count is checked again.
            if (intent != null) {
                switch (intent.getByteExtra("action", (byte) 0)) {
                    case 1:
                        // stopSelf does not return early. The count check and the return value
                        // below still run.
                        stopSelf();
                        break;
                    case 2: // add location
                        // Missing extras fall back to 0 and false, so an add without coordinates
                        // uses point 0,0 with radius 0.
                        locationListener.addLocation(intent.getDoubleExtra("lon", 0),
                                intent.getDoubleExtra("lat", 0), intent.getFloatExtra("radius", 0),
                                intent.getBooleanExtra("disableApp", false));
                        break;
                    case 3: // remove location
                        locationListener.removeLocation(intent.getDoubleExtra("lon", 0),
                                intent.getDoubleExtra("lat", 0), intent.getFloatExtra("radius", 0),
                                intent.getBooleanExtra("disableApp", false));
                        break;
                    default:
                        break;
                }
            }

            locationCount = locationListener.getLocationCount();
            // For example, after the last location is removed the count is 0, so the service stops
            // and does not ask to be restarted.
            if (locationCount <= 0)
                stopSelf();
        }
        return locationCount > 0 ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(locationListener);
            locationListener = null;
        }
    }
}
