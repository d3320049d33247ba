/*
 * The map screen as Android starts it, reached through the map stand-in.
 */
package de.prinomex.delayedlock.plugins.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the Map screen as Android would, with or without lon and lat extras, and checks the
 * drawing, camera and place saving through the c object that the map fragment's N() returns. Tests
 * read its polygons, camera and padding, the database through LocationDatabase or Host, and the
 * service intents the screen starts. A long press on the map view opens the radius dialog, and
 * longPressAndEnter fills and confirms it. Saved places are drawn as polygons whose fill colour
 * tells regular from delay places.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private Map screen;

    @Before
    public void setUp() throws Exception {
        // Empties the database and the static state, so only the places a test adds are drawn.
        Host.reset();
    }

    private c open(Intent intent) {
        screen = Robolectric.buildActivity(Map.class, intent).setup().get();
        // Finds the map fragment by R.id.map after setup and returns the c object its N() gives.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).N();
    }

    private c openAt(double lon, double lat) {
        return open(new Intent(RuntimeEnvironment.getApplication(), Map.class)
                .putExtra("lon", lon).putExtra("lat", lat));
    }

    /**
     * Every field the fallback tests compare is set: provider, position, accuracy and time.
     */
    private Location fix(String provider, double lat, double lon, float accuracy, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(time);
        return l;
    }

    private Dialog longPressAndEnter(String radius, boolean delay) {
        // Long-presses the fragment's view to open the dialog, then enters the radius, sets the
        // delay option and presses OK; the dialog is returned so the caller can check whether it
        // closed.
        screen.getSupportFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.radius)).setText(radius);
        ((RadioButton) dialog.findViewById(R.id.delay)).setChecked(delay);
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    @Test
    public void savedPlacesAreDrawnAndTheCameraIsOnTheGivenPlace() {
        Host.addRegularAndDelayPlace();

        c map = openAt(8.75, 50.5);

        // One polygon per place, 30 corners each; regular places fill green and delay places red,
        // both at alpha 0x99.
        assertEquals(2, map.polygons.size());
        assertEquals(30, map.polygons.get(0).options.points.size());
        assertEquals(0x9900ff00, map.polygons.get(0).options.fillColor);
        assertEquals(0x99ff0000, map.polygons.get(1).options.fillColor);
        // the first corner lies the radius east of the centre
        LatLng corner = map.polygons.get(1).options.points.get(0);
        // The corner keeps the centre's latitude within 1e-9 and lies 250 m away, within 1 m.
        assertEquals(50.5, corner.a, 1e-9);
        float[] metres = new float[1];
        Location.distanceBetween(50.5, 8.75, corner.a, corner.b, metres);
        assertEquals(250, metres[0], 1);
        // The camera is centred on the place from the extras, at zoom 16.
        assertEquals(50.5, map.camera.target.a, 0);
        assertEquals(8.75, map.camera.target.b, 0);
        assertEquals(16f, map.camera.zoom, 0);
        // The top padding equals DisplayUtil's status bar height, which is above 0 in this
        // environment.
        assertEquals(DisplayUtil.getTopInset(screen), map.padding[1]);
        assertTrue(map.padding[1] > 0);
    }

    @Test
    public void withoutAPlaceTheCameraFallsBackToMyLocationThenTheBestLastKnownFix() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // no fix at all: the camera stays where it was
        assertNotEquals(16f, open(new Intent()).camera.zoom, 0);

        // The GPS fix is both newer (2000 vs 1000) and more accurate (10 m vs 500 m), and the
        // camera takes its latitude 48.2.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                fix(LocationManager.NETWORK_PROVIDER, 48.1, 11.5, 500, 1000));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 48.2, 11.6, 10, 2000));
        c map = open(new Intent());
        assertEquals(48.2, map.camera.target.a, 0);

        // The fused fix wins over the GPS one although it is less accurate (20 m vs 10 m); it is
        // also newer.
        shadowOf(lm).setProviderEnabled("fused", true);
        shadowOf(lm).setLastKnownLocation("fused", fix("fused", 47.0, 10.0, 20, 3000));
        map = open(new Intent());
        assertEquals(47.0, map.camera.target.a, 0);
        assertEquals(10.0, map.camera.target.b, 0);
    }

    @Test
    public void longPressAddsAPlaceOnceAndTellsTheService() {
        // The extras carry 9 decimals, so rounding shows in the database.
        c map = openAt(13.123456789, 52.987654321);

        Dialog dialog = longPressAndEnter("150", true);

        assertFalse(dialog.isShowing());
        assertEquals(1, map.polygons.size());
        assertEquals(0x99ff0000, map.polygons.get(0).options.fillColor);
        LocationDatabase db = LocationDatabase.getInstance(screen);
        Cursor row = db.queryLocations(null, null, null, null, null, null);
        row.moveToFirst();
        // The database keeps 7 decimals (13.123456789 becomes 13.1234568), while the service
        // intent below gets the unrounded values.
        assertEquals(13.1234568, row.getDouble(0), 0);
        assertEquals(52.9876543, row.getDouble(1), 0);
        assertEquals(150f, row.getFloat(2), 0);
        // Column 3 holds 1 for a delay place.
        assertEquals(1, row.getInt(3));
        row.close();
        db.close();
        Intent added = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(2, added.getByteExtra("action", (byte) -1));
        assertEquals(13.123456789, added.getDoubleExtra("lon", 0), 0);
        assertEquals(52.987654321, added.getDoubleExtra("lat", 0), 0);
        assertEquals(150f, added.getFloatExtra("radius", 0), 0);
        assertTrue(added.getBooleanExtra("disableApp", false));

        // the same place again is drawn but neither saved nor sent twice
        assertFalse(longPressAndEnter("80", false).isShowing());
        // The second polygon is drawn, but the database keeps one row and no service intent is
        // started.
        assertEquals(2, map.polygons.size());
        assertEquals(1, Host.locationCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void invalidRadiusIsRefusedAndTheDialogStays() {
        c map = openAt(13.5, 52.25);
        for (String radius : new String[] {"", "0"}) {
            // Resetting per try makes the latest toast the one from this input.
            ShadowToast.reset();
            // Both an empty radius and 0 are refused: the dialog stays open and the toast explains
            // why.
            assertTrue(longPressAndEnter(radius, false).isShowing());
            assertEquals("Invalid input: Radius has to be > 0", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was drawn, saved or sent after both refusals.
        assertEquals(0, map.polygons.size());
        assertEquals(0, Host.locationCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
