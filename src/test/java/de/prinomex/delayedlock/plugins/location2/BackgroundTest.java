/*
 * Tracking, geofences and the receivers as Android starts them. Host plays the lock app and Play
 * Services; the shadow location manager gives the fixes.
 */
package de.prinomex.delayedlock.plugins.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.location.f;
import com.google.android.gms.location.i;
import com.google.android.gms.location.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the plugin's background parts as Android would start them and checks what reaches the
 * lock app. LocationService tracks fixes that the shadow LocationManager delivers,
 * GeofenceUpdateService registers fences, GeoFenceService handles transitions sent through the
 * registered pending intent, and the app's receivers react to boot, shutdown, unlock and package
 * replacement. Every test starts from setUp's state: network provider on, Wi-Fi off, airplane mode
 * off, the "enableWifi" option set, and one regular and one delay place stored. Each test then
 * asserts the lock-app actions collected by sent(), the "inLocation" and "inLocationApp" flags,
 * UnlockReceiver's enabled state and Wi-Fi. Every simulated event is followed by idling the main
 * looper, so queued callbacks have run before the assertions.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Prefix shared by the lock app's actions; sent() keeps only broadcasts that start with it and
     * strips it, so an action ending in ENABLELOCK is compared as "ENABLELOCK".
     */
    private static final String ACTION = "de.prinomex.delayedlock.intent.action.";
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    private Application app;
    private ShadowApplication shadowApp;
    private LocationManager lm;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        // Must run first: each test gets a new application, but the static database helper and
        // l.c.fences survive, so without this a previous test's places or fences would leak in.
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        lm = app.getSystemService(LocationManager.class);
        // The tests expect tracking's listener on this provider; one test turns it off later to
        // end the inside state.
        shadowOf(lm).setProviderEnabled(NETWORK, true);
        wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi starts off, so a test that finds it on knows the code under test switched it on,
        // which needs "enableWifi" true and airplane mode off.
        wifi.setWifiEnabled(false);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        Host.prefs().edit().putBoolean("enableWifi", true).commit();
        // The fixes at 52.25/13.5 and 50.5/8.75 below fall inside these two places, and 40/0 lies
        // in neither.
        Host.addRegularAndDelayPlace();
        // Drops broadcasts sent during setup, so the first sent() in a test sees only that test's
        // actions.
        shadowApp.clearBroadcastIntents();
    }

    /**
     * Action byte 0 starts tracking; startCommand passes flags 0 and start id 1, and the returned
     * service can take further commands through command().
     */
    private LocationService tracking() {
        return Robolectric.buildService(LocationService.class,
                new Intent().putExtra("action", (byte) 0)).create().startCommand(0, 1).get();
    }

    /**
     * Sends a further command to a running service with start id 2 and returns onStartCommand's
     * stickiness. The action is narrowed to a byte because the service reads it as one.
     */
    private int command(Service service, int action, double lon, double lat, float radius,
            boolean disableApp) {
        return service.onStartCommand(new Intent().putExtra("action", (byte) action)
                .putExtra("lon", lon).putExtra("lat", lat).putExtra("radius", radius)
                .putExtra("disableApp", disableApp), 0, 2);
    }

    /**
     * Clock for fixAt, starting at 0 in every test because JUnit makes a new instance per test.
     */
    private long fixTime;

    /**
     * Each fix is 20 m accurate and stamped 600001 ms after the previous one, on both its wall
     * time and its elapsed-realtime nanos. The first call gives time 600001 and nanos
     * 600001000000, the second 1200002 and 1200002000000.
     */
    private void fixAt(double lat, double lon) {
        Location fix = new Location(NETWORK);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        // the listener asks for a fix at most every ten minutes
        fixTime += 600001;
        fix.setTime(fixTime);
        fix.setElapsedRealtimeNanos(fixTime * 1000000L);
        // The shadow clock moves by the same step, so the fix is not older than the system clock
        // says is now.
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600001));
        shadowOf(lm).simulateLocation(fix);
        // Runs the listener's queued callback before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock app's actions sent since the last call, with the "new" extra of a toggle. */
    private List<String> sent() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowApp.getBroadcastIntents()) {
            // Broadcasts from other senders are skipped; a toggle is reported with its extra, for
            // example "TOGGLEENABLED=false".
            if (intent.getAction().startsWith(ACTION))
                actions.add(intent.getAction().substring(ACTION.length())
                        + (intent.hasExtra("new") ? "=" + intent.getBooleanExtra("new", false) : ""));
        }
        // Clearing makes each call return only what was sent since the last call, so consecutive
        // steps are checked apart.
        shadowApp.clearBroadcastIntents();
        return actions;
    }

    private List<String> list(String... actions) {
        return Arrays.asList(actions);
    }

    private boolean stopped(Service service) {
        // True once the service has called stopSelf.
        return shadowOf(service).isStoppedBySelf();
    }

    @Test
    public void trackingDisablesTheLockInsideARegularPlaceAndRelocksOnLeaving() {
        tracking();
        // Exactly one listener: tracking registered for network updates once.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(NETWORK).size());

        // Inside the regular place: DISABLELOCK is sent, the flag is stored, UnlockReceiver is
        // enabled and Wi-Fi switched on.
        fixAt(52.25, 13.5);
        assertEquals(list("DISABLELOCK"), sent());
        assertTrue(Host.prefs().getBoolean("inLocation", false));
        assertTrue(Host.isEnabled(UnlockReceiver.class));
        assertTrue(wifi.isWifiEnabled());

        // About 13 m from the first fix (0.0001° of latitude is about 11 m, 0.0001° of longitude
        // at 52° about 7 m), still inside the 100 m place, so nothing is sent again.
        fixAt(52.2501, 13.5001);
        assertEquals(list(), sent());

        // 40/0 is far from both places, so leaving sends ENABLELOCK, clears the flag and disables
        // the receiver again.
        fixAt(40, 0);
        assertEquals(list("ENABLELOCK"), sent());
        assertFalse(Host.prefs().getBoolean("inLocation", true));
        assertFalse(Host.isEnabled(UnlockReceiver.class));
    }

    @Test
    public void trackingPausesTheLockAppInsideADelayPlaceAndKeepsWifiOffInAirplaneMode() {
        // Airplane mode is set before tracking starts, so Wi-Fi must stay off later even with
        // "enableWifi" set.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        tracking();
        // Inside a delay place the lock app is toggled off instead of the lock being disabled, and
        // "inLocationApp" is stored.
        fixAt(50.5, 8.75);
        assertEquals(list("TOGGLEENABLED=false"), sent());
        assertTrue(Host.prefs().getBoolean("inLocationApp", false));
        fixAt(40, 0);
        assertEquals(list("TOGGLEENABLED=true"), sent());

        fixAt(52.25, 13.5);
        assertEquals(list("DISABLELOCK"), sent());
        assertFalse(wifi.isWifiEnabled());
        // the network provider turned off ends the inside state
        shadowOf(lm).setProviderEnabled(NETWORK, false);
        // Delivers the provider change to tracking before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list("ENABLELOCK"), sent());
    }

    @Test
    public void trackingActionsAddRemoveAndStop() {
        LocationService service = tracking();
        // added with the map's point, removed with the values the list reads back (7 decimals)
        assertEquals(Service.START_STICKY, command(service, 2, 1.123456789, 2, 50, false));
        // After the add there are three places; each removal that leaves at least one keeps the
        // service sticky.
        assertEquals(Service.START_STICKY, command(service, 3, 13.5, 52.25, 100, false));
        assertEquals(Service.START_STICKY, command(service, 3, 8.75, 50.5, 250, true));
        // The last place goes: 1.1234568 is 1.123456789 rounded to the 7 decimals the database
        // keeps, and it matches. With no place left the service returns START_NOT_STICKY, drops
        // its listener and stops itself.
        assertEquals(Service.START_NOT_STICKY, command(service, 3, 1.1234568, 2, 50, false));
        assertTrue(shadowOf(lm).getLocationUpdateListeners(NETWORK).isEmpty());
        assertTrue(stopped(service));

        // a new place starts updates again; action 1 stops the service
        service = tracking();
        // One added place is enough to register a listener on the new service.
        command(service, 2, 1, 2, 50, false);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(NETWORK).size());
        // Action 1 stops the service whatever the coordinates.
        command(service, 1, 0, 0, 0, false);
        assertTrue(stopped(service));
    }

    @Test
    public void trackingHandsOffToGeofences() {
        // With Play Services installed and "geofences" on, starting tracking starts
        // GeofenceUpdateService instead, stops itself and leaves no listener.
        Host.installPlayServices();
        Host.prefs().edit().putBoolean("geofences", true).commit();
        LocationService service = tracking();
        assertEquals(GeofenceUpdateService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertTrue(stopped(service));
        assertTrue(shadowOf(lm).getLocationUpdateListeners(NETWORK).isEmpty());
    }

    /**
     * Starts the service the way Android would, with flags 0 and start id 1.
     */
    private GeofenceUpdateService updateGeofences() {
        return Robolectric.buildService(GeofenceUpdateService.class).create().startCommand(0, 1)
                .get();
    }

    @Test
    public void geofenceUpdateRegistersOneFencePerPlace() {
        Host.installPlayServices();
        Host.prefs().edit().putBoolean("geofences", true).commit();

        // The service stops itself after one run.
        assertTrue(stopped(updateGeofences()));

        // l.c.fences maps each PendingIntent to a List<f>. One key holding two entries means both
        // places went into one registration.
        assertEquals(1, l.c.fences.size());
        List<f> fences = l.c.fences.values().iterator().next();
        assertEquals(2, fences.size());
        // The expected string joins the place's delay flag, longitude, latitude and radius with
        // "@", in the order of Host's regular place (false, 13.5, 52.25, 100).
        assertEquals("false@13.5@52.25@100.0", fences.get(0).f());
        assertEquals(52.25, fences.get(0).latitude, 0);
        assertEquals(13.5, fences.get(0).longitude, 0);
        assertEquals(100f, fences.get(0).radius, 0);
        assertEquals(-1L, fences.get(0).expiry);
        // 3 combines the codes 1 and 2 that the transition tests send for entering and leaving.
        assertEquals(3, fences.get(0).transitions);
        assertEquals("true@8.75@50.5@250.0", fences.get(1).f());

        // run again: the old fences are dropped, not doubled; with geofences off none stay
        updateGeofences();
        assertEquals(2, l.c.fences.values().iterator().next().size());
        Host.prefs().edit().putBoolean("geofences", false).commit();
        // With the option off the service removes the fences and still stops.
        assertTrue(stopped(updateGeofences()));
        assertTrue(l.c.fences.isEmpty());
    }

    @Test
    public void geofenceUpdateWithoutPlayServicesStops() {
        // The option alone is not enough: without the Play Services package nothing is registered.
        Host.prefs().edit().putBoolean("geofences", true).commit();
        assertTrue(stopped(updateGeofences()));
        assertTrue(l.c.fences.isEmpty());
    }

    /** Play Services' part: the transition sent through the registered pending intent. */
    private void transition(PendingIntent pending, Intent event) throws Exception {
        // Empties the list, so the next started service is the one fired by this pending intent.
        shadowApp.clearStartedServices();
        pending.send(app, 0, event);
        Intent delivered = shadowApp.getNextStartedService();
        // Handles the delivered intent synchronously, so its effects are visible when transition()
        // returns.
        Robolectric.buildIntentService(GeoFenceService.class, delivered).create().handleIntent();
    }

    private void transition(PendingIntent pending, int transition, String fence) throws Exception {
        // One fence string per event, in the "@" form that registration used.
        transition(pending, new Intent().putExtra(i.EXTRA_TRANSITION, transition)
                .putExtra(i.EXTRA_FENCES, new String[] {fence}));
    }

    private PendingIntent registeredFences() {
        // Registers both places' fences and returns the pending intent of that single
        // registration.
        Host.installPlayServices();
        Host.prefs().edit().putBoolean("geofences", true).commit();
        updateGeofences();
        return l.c.fences.keySet().iterator().next();
    }

    @Test
    public void geofenceTransitionsTellTheLockApp() throws Exception {
        PendingIntent pending = registeredFences();
        String regular = "false@13.5@52.25@100.0";
        String delay = "true@8.75@50.5@250.0";

        transition(pending, 1, regular);
        // The first broadcast is addressed to the lock app's package explicitly.
        assertEquals(Host.LOCK_APP, shadowApp.getBroadcastIntents().get(0).getPackage());
        assertEquals(list("DISABLELOCK"), sent());
        assertTrue(Host.prefs().getBoolean("inLocation", false));
        assertTrue(Host.isEnabled(UnlockReceiver.class));
        assertTrue(wifi.isWifiEnabled());
        // Code 2 leaves the regular place: ENABLELOCK is sent and the receiver is disabled.
        transition(pending, 2, regular);
        assertEquals(list("ENABLELOCK"), sent());
        assertFalse(Host.isEnabled(UnlockReceiver.class));

        // The delay place toggles the lock app instead, off on entering and back on when leaving.
        transition(pending, 1, delay);
        assertEquals(list("TOGGLEENABLED=false"), sent());
        transition(pending, 2, delay);
        assertEquals(list("TOGGLEENABLED=true"), sent());
    }

    @Test
    public void geofenceExitWithoutEnterAndEventsWithoutTransitionSendNothing() throws Exception {
        PendingIntent pending = registeredFences();
        // Leaving without having entered finds no inside state, so neither exit sends anything;
        // neither does an event without transition extras.
        transition(pending, 2, "false@13.5@52.25@100.0");
        transition(pending, 2, "true@8.75@50.5@250.0");
        transition(pending, new Intent());
        assertEquals(list(), sent());

        // With airplane mode on, entering still disables the lock but Wi-Fi stays off.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        transition(pending, 1, "false@13.5@52.25@100.0");
        assertEquals(list("DISABLELOCK"), sent());
        assertFalse(wifi.isWifiEnabled());
    }

    private void broadcast(String action) {
        // The broadcast is queued; idling delivers it to the app's receivers before the
        // assertions.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTrackingAndShutdownClearsTheFlags() {
        Host.installPlayServices();
        // Boot starts both tracking, with action byte 0, and GeofenceUpdateService.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(0, shadowApp.getNextStartedService().getByteExtra("action", (byte) -1));
        assertEquals(GeofenceUpdateService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());

        // Both flags are set as if inside both kinds of place, and shutdown must reset each of
        // them to false.
        Host.prefs().edit().putBoolean("inLocation", true).putBoolean("inLocationApp", true).commit();
        broadcast(Intent.ACTION_SHUTDOWN);
        assertFalse(Host.prefs().getBoolean("inLocation", true));
        assertFalse(Host.prefs().getBoolean("inLocationApp", true));
    }

    @Test
    public void unlockInsideResendsDisableLockElseTheReceiverTurnsItselfOff() {
        // The receiver is enabled by hand first, so the test checks only what the unlock changes.
        app.getPackageManager().setComponentEnabledSetting(
                new ComponentName(app, UnlockReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        Host.prefs().edit().putBoolean("inLocation", true).commit();
        // Unlocking while inside sends DISABLELOCK again and the receiver stays enabled.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(list("DISABLELOCK"), sent());
        assertTrue(Host.isEnabled(UnlockReceiver.class));

        Host.prefs().edit().putBoolean("inLocation", false).commit();
        // Outside, nothing is sent and the receiver disables itself.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(list(), sent());
        assertFalse(Host.isEnabled(UnlockReceiver.class));
    }

    @Test
    public void updateRestartsGeofencesAndTracking() {
        Host.installPlayServices();
        // With geofences off, replacing the package starts GeofenceUpdateService and then tracking
        // with action 0.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(GeofenceUpdateService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(0, shadowApp.getNextStartedService().getByteExtra("action", (byte) -1));

        Host.prefs().edit().putBoolean("geofences", true).commit();
        // With geofences on, only GeofenceUpdateService starts; no tracking service follows it.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(GeofenceUpdateService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());
    }
}
