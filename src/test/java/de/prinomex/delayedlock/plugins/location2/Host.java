/*
 * Plays the parts that the lock app and Play Services take on a phone: the lock app's PREFERENCES
 * activity and package, and the installed Play Services package.
 */
package de.prinomex.delayedlock.plugins.location2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

final class Host {

    static final String LOCK_APP = "de.prinomex.delayedlock2.trial";

    /**
     * Robolectric gives each test a new application and data folder but keeps static fields: the
     * shared database helper and Play Services' fences are dropped, as a new process would.
     */
    static void reset() throws Exception {
        Field instance = LocationDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field openCount = LocationDatabase.class.getDeclaredField("openCount");
        openCount.setAccessible(true);
        ((AtomicInteger) openCount.get(null)).set(0);
        com.google.android.gms.location.l.c.fences.clear();
    }

    static void addLocation(double lon, double lat, float radius, boolean disableDelay) {
        LocationDatabase db = LocationDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insertLocation(lon, lat, radius, disableDelay);
        db.close();
    }

    /** A regular place (lon 13.5, lat 52.25, 100 m) and a delay place (8.75, 50.5, 250 m). */
    static void addRegularAndDelayPlace() {
        addLocation(13.5, 52.25, 100, false);
        addLocation(8.75, 50.5, 250, true);
    }

    static int locationCount() {
        LocationDatabase db = LocationDatabase.getInstance(RuntimeEnvironment.getApplication());
        Cursor c = db.queryLocations(null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DelayedLockLocationPlugin",
                Context.MODE_PRIVATE);
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs the lock app, signed as given, with its settings activity as it registers it. */
    static void installLockApp(String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = LOCK_APP;
        info.signatures = new Signature[] {new Signature(signature)};
        packages().installPackage(info);
        ComponentName preferences = new ComponentName(LOCK_APP, LOCK_APP + ".Preferences");
        packages().addActivityIfNotPresent(preferences);
        IntentFilter filter = new IntentFilter("de.prinomex.delayedlock.PREFERENCES");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages().addIntentFilterForActivity(preferences, filter);
    }

    static void installLockApp() {
        installLockApp("cafe");
    }

    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        packages().installPackage(info);
    }

    static boolean isEnabled(Class<?> component) {
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), component))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
