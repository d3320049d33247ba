/*
 * After this package is replaced, it restarts GeofenceUpdateService when the check call returns 0.
 * It also restarts LocationService with action 0 when the "geofences" preference is off, so
 * tracking resumes.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // plugin got updated, restart services
            if (com.google.android.gms.common.f.a(context) == 0) {
                // This runs regardless of the preference. With geofences off, that service only
                // removes existing fences and stops.
                context.startService(new Intent(context, GeofenceUpdateService.class));
            }
            SharedPreferences prefs = context
                    .getSharedPreferences("DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS);
            if (prefs.getBoolean("geofences", false) == false) {
                context.startService(new Intent(context, LocationService.class).putExtra(
                        "action", (byte) 0));
            }
        }
    }
}
