/*
 * Re-registers every geofence with the location API each time the service is started.
 * onStartCommand builds and connects a client once. The a(Bundle) callback drops all fences tied
 * to the GeoFenceService pending intent, then adds one fence per saved row when the "geofences"
 * preference is on. Every callback ends in stopClient, which disconnects the client, clears the
 * field and stops the service. A new run therefore needs a new start.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

public class GeofenceUpdateService extends Service implements com.google.android.gms.common.api.o,
        com.google.android.gms.common.api.p {

    /**
     * This is non-null only between onStartCommand and stopClient. A start that arrives while it
     * is set reuses the pending connection instead of building a second client.
     */
    private com.google.android.gms.common.api.m apiClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (apiClient == null) {
            apiClient =
                    new com.google.android.gms.common.api.n(this).a(com.google.android.gms.location.l.a)
                            .a((com.google.android.gms.common.api.o) this)
                            .a((com.google.android.gms.common.api.p) this).b();
            apiClient.b();
        }
        // The work always ends in stopSelf. If the process dies before a callback arrives, the
        // service is not recreated until something starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void a(Bundle bundle) {
        // The same target and request code 0 are used for removal and registration. The removal
        // therefore matches fences added on earlier runs, and FLAG_UPDATE_CURRENT keeps a single
        // pending intent.
        PendingIntent geoPending = PendingIntent.getService(this, 0, new Intent(this,
                GeoFenceService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // remove all geofences
        com.google.android.gms.location.l.c.a(apiClient, geoPending);
        SharedPreferences prefs = getSharedPreferences("DelayedLockLocationPlugin",
                MODE_MULTI_PROCESS);
        // With the preference off, only the removal runs, leaving no fences registered.
        if (prefs.getBoolean("geofences", false)) {
            LocationDatabase db = LocationDatabase.getInstance(this);
            Cursor locations =
                    db.queryLocations(new String[] {"long", "lat", "radius", "disableDelay"},
                            null, null, null, null, null);
            if (locations.moveToFirst()) {
                com.google.android.gms.location.k builder = new com.google.android.gms.location.k();
                while (!locations.isAfterLast()) {
                    // never expires, enter and exit transitions
                    com.google.android.gms.location.f fence =
                            new com.google.android.gms.location.g()
                                    .a(locations.getDouble(1), locations.getDouble(0),
                                            locations.getFloat(2))
                                    .a(
                                            (locations.getInt(3) == 1) + "@"
                                                    + locations.getDouble(0) + "@"
                                                    + locations.getDouble(1) + "@"
                                                    + locations.getFloat(2))
                                    .a(-1L).a(3).a();
                    builder.a(fence);
                    locations.moveToNext();
                }
                // Registration runs only when at least one row exists. An empty table leaves only
                // the earlier removal.
                com.google.android.gms.location.l.c.a(apiClient, builder.a(), geoPending);
            }
            locations.close();
            // This balances the getInstance call above; the shared helper closes only when its
            // open count reaches zero.
            db.close();
        }
        stopClient();
    }

    @Override
    public void a(int i) {
        stopClient();
    }

    /**
     * Clearing the field lets the next onStartCommand build a fresh client rather than reuse a
     * disconnected one.
     */
    private void stopClient() {
        apiClient.c();
        apiClient = null;
        stopSelf();
    }

    @Override
    public void a(com.google.android.gms.common.a connectionResult) {
        stopClient();
    }
}
