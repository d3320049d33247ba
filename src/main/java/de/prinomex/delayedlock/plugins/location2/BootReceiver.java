/*
 * On boot it starts LocationService with action byte 0, and also starts GeofenceUpdateService when
 * the check call returns 0. On shutdown it clears both in-location flags.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, LocationService.class).putExtra("action",
                    (byte) 0));
            // check for Google Play Services
            if (com.google.android.gms.common.f.a(context) == 0) {
                context.startService(new Intent(context, GeofenceUpdateService.class));
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            // After a restart, an exit event in GeoFenceService re-enables locking only if the
            // matching flag is true. Clearing both flags here means no re-enable is sent until a
            // new enter sets the flag again.
            SharedPreferences prefs = context.getSharedPreferences("DelayedLockLocationPlugin",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("inLocation", false);
            editor.putBoolean("inLocationApp", false);
            editor.commit();
        }
    }
}
