/*
 * The settings screen as Android starts it, beside the lock app played by Host.
 */
package de.prinomex.delayedlock.plugins.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the Locations settings screen as Android would and checks what it shows and what it
 * starts. Host decides which parts are present: the lock app with or without a launcher activity,
 * a signature, Play Services, the telephony feature, and the providers. Started services are read
 * with nextService() and started activities with nextActivity(), each taking one recorded intent
 * per call. Rows of the place list are checked by their lat, lon and radius texts and a background
 * colour that tells regular places from delay places. Setup resets the static database and fence
 * state, so each test sees only the places it adds.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        // Clears the static database helper, so places from an earlier test do not show in the
        // list.
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    private Locations start() {
        // setup() runs the activity through its lifecycle to a visible screen, so the start-up
        // checks and the tracking start have happened before a test looks.
        return Robolectric.buildActivity(Locations.class).setup().get();
    }

    private Intent nextService() {
        // Takes one recorded service intent per call, or null once none is left.
        return shadowApp.getNextStartedService();
    }

    private Intent nextActivity(Locations screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void settingsScreenShowsOptionsAndSavedPlaces() {
        Host.installLockApp();
        Host.installPlayServices();
        // With telephony and Play Services present, the test expects both the Wi-Fi and the
        // geofence boxes to show.
        Host.packages().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Host.addRegularAndDelayPlace();

        Locations screen = start();

        assertEquals(View.GONE, screen.findViewById(R.id.permission).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifi).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.geofences).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.gpsdisabled).getVisibility());
        ListView list = screen.findViewById(R.id.locations);
        assertEquals(2, list.getCount());
        // A null convert view makes the adapter build a fresh row; position 0 is the regular
        // place, and the radius float prints as "100.0".
        View regular = list.getAdapter().getView(0, null, list);
        assertEquals("52.25", ((TextView) regular.findViewById(R.id.lat)).getText().toString());
        assertEquals("13.5", ((TextView) regular.findViewById(R.id.lon)).getText().toString());
        assertEquals("100.0", ((TextView) regular.findViewById(R.id.radius)).getText().toString());
        // Green for a regular place and red for a delay place, the same hues that Map fills at
        // alpha 0x99.
        assertEquals(0xFF00FF00, ((ColorDrawable) regular.getBackground()).getColor());
        View delay = list.getAdapter().getView(1, null, list);
        assertEquals(0xFFFF0000, ((ColorDrawable) delay.getBackground()).getColor());
        // the licence check let the screen run, and tracking was started
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());
        // Tracking is started with action byte 0, the same start that BackgroundTest uses.
        Intent service = nextService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getByteExtra("action", (byte) -1));

        // The map button sends no "lon" extra, the case MapTest covers with an empty intent.
        screen.findViewById(R.id.map).performClick();
        Intent map = nextActivity(screen);
        assertEquals(Map.class.getName(), map.getComponent().getClassName());
        assertFalse(map.hasExtra("lon"));
    }

    @Test
    public void withoutPermissionTelephonyAndPlayServicesTheNoticeShowsAndBoxesHide() {
        Host.installLockApp();
        // An empty permission array makes the app appear to request no permissions, which brings
        // up the notice.
        Host.packages().getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[0];

        Locations screen = start();

        assertEquals(View.GONE, screen.findViewById(R.id.wifi).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.geofences).getVisibility());
        assertEquals(0, ((ListView) screen.findViewById(R.id.locations)).getCount());
        View permission = screen.findViewById(R.id.permission);
        assertEquals(View.VISIBLE, permission.getVisibility());
        // Tapping the notice asks to uninstall this plugin through ACTION_DELETE with a package
        // URI.
        permission.performClick();
        Intent uninstall = nextActivity(screen);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void withoutLockAppTheTrialLinkOpensTheStorePage() {
        // No lock app is installed here.
        Locations screen = start();
        screen.findViewById(R.id.trial).performClick();
        assertEquals("market://details?id=" + Host.LOCK_APP, nextActivity(screen).getDataString());
        // Without the lock app no service is started.
        assertNull(nextService());

        // with no market app the web address is opened instead
        shadowApp.checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        Host.packages().addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        Host.packages().addIntentFilterForActivity(browser, web);
        screen.findViewById(R.id.trial).performClick();
        assertEquals("https://market.android.com/details?id=" + Host.LOCK_APP,
                nextActivity(screen).getDataString());
    }

    @Test
    public void wifiBoxStoresItsOption() {
        Host.installLockApp();
        Host.packages().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Locations screen = start();
        // The box starts unchecked, so one click stores true.
        screen.findViewById(R.id.wifi).performClick();
        assertTrue(Host.prefs().getBoolean("enableWifi", false));
    }

    @Test
    public void geofenceBoxStoresItsOptionAndRestartsTracking() {
        Host.installLockApp();
        Host.installPlayServices();
        Locations screen = start();
        // Drops the services started by the screen, so only the box's effects remain.
        shadowApp.clearStartedServices();

        screen.findViewById(R.id.geofences).performClick();
        assertTrue(Host.prefs().getBoolean("geofences", false));
        // Turning geofences on sends tracking action 1, which stops it, and then runs
        // GeofenceUpdateService.
        assertEquals(1, nextService().getByteExtra("action", (byte) -1));
        assertEquals(GeofenceUpdateService.class.getName(), nextService().getComponent().getClassName());

        screen.findViewById(R.id.geofences).performClick();
        assertFalse(Host.prefs().getBoolean("geofences", true));
        // Turning them off restarts tracking with action 0 and runs GeofenceUpdateService again,
        // which removes the fences when the option is off.
        assertEquals(0, nextService().getByteExtra("action", (byte) -1));
        assertEquals(GeofenceUpdateService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void tappingARowOpensItOnTheMap() {
        Host.installLockApp();
        Host.addRegularAndDelayPlace();
        Locations screen = start();
        ListView list = screen.findViewById(R.id.locations);

        // Position 1 is the delay place; the map is opened with its lon and lat.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        Intent map = nextActivity(screen);
        assertEquals(Map.class.getName(), map.getComponent().getClassName());
        assertEquals(8.75, map.getDoubleExtra("lon", 0), 0);
        assertEquals(50.5, map.getDoubleExtra("lat", 0), 0);
    }

    @Test
    public void swipingARowSidewaysDeletesIt() {
        Host.installLockApp();
        Host.addRegularAndDelayPlace();
        Locations screen = start();
        shadowApp.clearStartedServices();
        ListView list = screen.findViewById(R.id.locations);
        View row = list.getChildAt(1);
        // The vertical middle of the second row, the delay place.
        float y = row.getTop() + row.getHeight() / 2f;

        // All events share down time 0 and are 50 ms apart. The finger goes down at x 10, moves 30
        // px, moves on to 80% of the list's width and is lifted there.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 40, y, 0));
        float end = 10 + list.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, end, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, end, y, 0));

        // The row is gone from both the adapter and the database, and the regular place is the one
        // left.
        assertEquals(1, list.getCount());
        assertEquals(13.5, screen.adapter.getLocation(0).longitude, 0);
        assertEquals(1, Host.locationCount());
        // The service gets action 3 with the deleted place's values; disableApp is true because it
        // was a delay place.
        Intent removed = nextService();
        assertEquals(3, removed.getByteExtra("action", (byte) -1));
        assertEquals(8.75, removed.getDoubleExtra("lon", 0), 0);
        assertEquals(50.5, removed.getDoubleExtra("lat", 0), 0);
        assertEquals(250f, removed.getFloatExtra("radius", 0), 0);
        assertTrue(removed.getBooleanExtra("disableApp", false));
        // Deleting the place also sends ENABLELOCK to the lock app.
        assertEquals("de.prinomex.delayedlock.intent.action.ENABLELOCK",
                shadowApp.getBroadcastIntents().get(0).getAction());
        // a swipe is no tap: the map was not opened
        assertNull(nextActivity(screen));
    }

    @Test
    public void upOpensTheLockAppOrFallsBackToTheDefault() {
        Host.installLockApp();
        Locations screen = start();
        // With no launcher activity in the lock app, Up returns false for default handling and the
        // screen keeps running.
        assertFalse(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertFalse(screen.isFinishing());

        ComponentName launcher = new ComponentName(Host.LOCK_APP, Host.LOCK_APP + ".Main");
        Host.packages().addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        Host.packages().addIntentFilterForActivity(launcher, main);
        // Once the lock app has a launcher activity, Up opens it with CLEAR_TOP and finishes this
        // screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent opened = nextActivity(screen);
        assertEquals(launcher, opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationOffNoticeOpensTheLocationSettings() {
        Host.installLockApp();
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        // With both providers off the notice shows.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Locations screen = start();
        View notice = screen.findViewById(R.id.gpsdisabled);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity(screen).getAction());
    }

    @Test
    public void rejectedLicenceOffersBuyOrUninstallAndEveryWayOutFinishes() {
        // Any signature other than Host's default "cafe"; with it the test expects the licence
        // dialog.
        Host.installLockApp("000909fffd01fb");
        Locations screen = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the dialog click runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=" + Host.LOCK_APP), nextActivity(screen).getData());
        assertTrue(screen.isFinishing());

        screen = start();
        // The negative button starts two uninstall requests, one for the lock app and one for this
        // plugin, and finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the latest started activity comes first
        assertEquals("package:" + Host.LOCK_APP, nextActivity(screen).getDataString());
        assertEquals("package:" + app.getPackageName(), nextActivity(screen).getDataString());
        assertTrue(screen.isFinishing());

        screen = start();
        // Cancelling the dialog finishes the screen too.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
