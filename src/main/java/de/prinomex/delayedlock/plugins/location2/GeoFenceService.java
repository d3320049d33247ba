/*
 * Handles the intents that reach GeoFenceService through the pending intent GeofenceUpdateService
 * registers, and turns each triggered fence into broadcasts to the lock app's package. Each fence
 * string is split on '@' and its first field picks the mode. For "true" it toggles the app's
 * enabled state and tracks this with inLocationApp. Otherwise it sends the disable or enable lock
 * broadcast, tracks inLocation and turns UnlockReceiver on or off. An exit only sends a broadcast
 * when the flag shows that an earlier enter was handled.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

public class GeoFenceService extends IntentService {

    public GeoFenceService() {
        super("DelayedLockGeoFence");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(final Intent intent) {

        com.google.android.gms.location.i event = com.google.android.gms.location.i.a(intent);

        // When event.a() is true the intent is dropped before any preference is read or any
        // broadcast is sent.
        if (event.a()) {
            return;
        }

        SharedPreferences prefs = getSharedPreferences("DelayedLockLocationPlugin",
                MODE_MULTI_PROCESS);
        // Both flags are read once, before the loop. If one event carries several fences, an exit
        // still sees the value from before this event, even when an earlier fence in the same loop
        // changed it.
        boolean inLocation = prefs.getBoolean("inLocation", false);
        boolean inLocationApp = prefs.getBoolean("inLocationApp", false);
        // Any transition value other than 1 or 2 passes the check below without effect.
        final int transition = event.b();

        // 1 = enter, 2 = exit
        if (transition == 1
                || transition == 2) {
            List<com.google.android.gms.location.f> fences = event.c();
            for (com.google.android.gms.location.f fence : fences) {
                boolean quickUnlock = "true".equals(fence.f().split("@")[0]);
                if (quickUnlock) {
                    if (transition == 1) {
                        // disable/pause DelayedLock
                        Intent toggleIntent = new Intent(
                                "de.prinomex.delayedlock.intent.action.TOGGLEENABLED")
                                .putExtra("new", false)
                                .putExtra("event", "location")
                                .setPackage("de.prinomex.delayedlock2.trial");
                        sendBroadcast(toggleIntent);
                        // commit() writes synchronously. IntentService handles intents one at a
                        // time, so the next transition already sees this flag.
                        prefs.edit().putBoolean("inLocationApp", true).commit();
                    } else { // EXIT
                        // An exit with no recorded enter sends nothing, so a fence never
                        // re-enables something it did not pause.
                        if (inLocationApp) {
                            // enable DelayedLock
                            Intent toggleIntent = new Intent(
                                    "de.prinomex.delayedlock.intent.action.TOGGLEENABLED")
                                    .putExtra("new", true)
                                    .putExtra("event", "location")
                                    .setPackage("de.prinomex.delayedlock2.trial");
                            sendBroadcast(toggleIntent);
                            prefs.edit().putBoolean("inLocationApp", false).commit();
                        }
                    }
                } else {
                    if (transition == 1) {
                        // disable lock
                        Intent locIntent = new Intent(
                                "de.prinomex.delayedlock.intent.action.DISABLELOCK")
                                .setPackage("de.prinomex.delayedlock2.trial")
                                .putExtra("event", "location-plugin");
                        sendBroadcast(locIntent);
                        prefs.edit().putBoolean("inLocation", true).commit();
                        // While inside the location, UnlockReceiver stays enabled so it can repeat
                        // the disable broadcast on each unlock. The exit branch disables it again.
                        getPackageManager().setComponentEnabledSetting(
                                new ComponentName(this, UnlockReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                        if (prefs.getBoolean("enableWifi", false)) {
                            try {
                                // From API 17 the value is read from Settings.Global through
                                // CompatUtils; older versions read Settings.System. A missing
                                // setting throws, the catch below logs it, and Wi-Fi is left
                                // unchanged.
                                boolean isInAirplaneMode = Build.VERSION.SDK_INT >= 17 ?
                                        CompatUtils.isAirplaneModeOn(this) :
                                        android.provider.Settings.System.getInt(
                                                getContentResolver(),
                                                android.provider.Settings.System.AIRPLANE_MODE_ON)
                                                == 1;
                                if (!isInAirplaneMode) {
                                    WifiManager wifiManager =
                                            (WifiManager) getSystemService(WIFI_SERVICE);
                                    wifiManager.setWifiEnabled(true);
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else { // EXIT
                        // This only acts when the enter branch had stored inLocation, so the
                        // enable broadcast and the receiver disable always pair with an earlier
                        // enter.
                        if (inLocation) {
                            Intent locIntent = new Intent(
                                    "de.prinomex.delayedlock.intent.action.ENABLELOCK")
                                    .setPackage("de.prinomex.delayedlock2.trial")
                                    .putExtra("event", "location-plugin");
                            sendBroadcast(locIntent);
                            prefs.edit().putBoolean("inLocation", false).commit();
                            getPackageManager().setComponentEnabledSetting(
                                    new ComponentName(this,
                                            UnlockReceiver.class),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                        }
                    }
                }
            }
        }
    }
}
