/*
 * Active only while GeoFenceService has it enabled. On each user-present event it re-sends the
 * disable-lock broadcast while inLocation is set. Otherwise it disables its own component so it
 * stops receiving events.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class UnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            SharedPreferences prefs =
                    context.getSharedPreferences("DelayedLockLocationPlugin",
                            Context.MODE_PRIVATE);
            // The self-disable also covers a flag cleared elsewhere, such as by BootReceiver on
            // shutdown, without the exit branch in GeoFenceService having turned this receiver
            // off.
            if (prefs.getBoolean("inLocation", false) == false) {
                // disable UnlockReceiver
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, UnlockReceiver.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                // re-disable lock
                Intent locIntent =
                        new Intent("de.prinomex.delayedlock.intent.action.DISABLELOCK")
                                .putExtra("event", "location-plugin");
                context.sendBroadcast(locIntent);
            }
        }
    }
}
