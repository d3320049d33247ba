/*
 * SQLite store for saved locations in one table, "locations", with columns long, lat, radius and
 * disableDelay. One helper instance is shared. getInstance increments an open count and close
 * decrements it, closing the database only at zero, so each getInstance must be paired with
 * exactly one close. Coordinates are rounded to seven decimals on insert, lookup and delete so
 * that the same point compares equal.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class LocationDatabase extends SQLiteOpenHelper {

    private static LocationDatabase instance;
    /**
     * Counts outstanding getInstance calls. It is atomic because close is not synchronized, unlike
     * getInstance.
     */
    private static final AtomicInteger openCount = new AtomicInteger();

    private LocationDatabase(final Context context) {
        // Version 2. Version-1 databases gain the disableDelay column in onUpgrade.
        super(context, "locations", null, 2);
    }
    
    public synchronized static LocationDatabase getInstance(final Context context) {
        if (instance == null) {
            // The application context is stored so that the static instance does not hold on to an
            // activity.
            instance = new LocationDatabase(context.getApplicationContext());
        }
        openCount.incrementAndGet();
        return instance;
    }

    @Override
    public void close() {
        // For example, two getInstance calls give a count of 2. The first close leaves 1 and the
        // database open; the second reaches 0 and closes it.
        if (openCount.decrementAndGet() == 0)
            super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locations (long NUM, lat NUM, radius NUM, disableDelay INT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            // Rows added before this column have a null disableDelay. getInt reads that as 0, so
            // readers comparing with 1 treat these rows as pausing.
            db.execSQL("ALTER TABLE locations ADD COLUMN disableDelay INT;");
        }
    }

    /**
     * Checks if the database already contains the given location
     * 
     * @param longitude
     *            the longitude
     * @param latitude
     *            the latitude
     * @return true if there is a location with the given longitude and latitude, false otherwise
     */
    boolean hasLocation(double longitude, double latitude) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c =
                db.query(
                        "locations",
                        null,
                        "long == '" + Math.round(longitude * 1E7) / 1E7 + "' AND lat == '"
                                + Math.round(latitude * 1E7) / 1E7 + "'", null, null, null, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /**
     * Adds the given location to the database
     * 
     * @param longitude
     *            the longitude of the location's center
     * @param latitude
     *            the latitude of the location's center
     * @param radius
     *            the radius around the center to accept as matching location
     * @param disableDelay
     *            true if DelayedLock should be disabled when entering, false to pause it
     * @return the ID of the inserted location or -1 if it already exists or an error occurred
     */
    long insertLocation(double longitude, double latitude, float radius, boolean disableDelay) {
        // A duplicate returns -1 without inserting, the same value db.insert gives on failure.
        if (hasLocation(longitude, latitude))
            return -1;
        ContentValues content = new ContentValues();
        content.put("long", Math.round(longitude * 1E7) / 1E7);
        content.put("lat", Math.round(latitude * 1E7) / 1E7);
        content.put("radius", radius);
        content.put("disableDelay", disableDelay ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        return db.insert("locations", null, content);
    }

    /**
     * Takes latitude first, unlike insertLocation. It applies the same seven-decimal rounding so
     * the values match stored rows, and returns the number of deleted rows.
     */
    int deleteLocation(double latitude, double longitude) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(
                "locations",
                "lat = ? AND long = ?",
                new String[] {Double.valueOf(Math.round(latitude * 1E7) / 1E7).toString(),
                        Double.valueOf(Math.round(longitude * 1E7) / 1E7).toString()});
    }

    /**
     * The caller owns the returned cursor. It must close it and also call close on this helper to
     * balance its getInstance.
     */
    Cursor queryLocations(String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("locations", projection, selection, selectionArgs, groupBy, having, orderBy);
    }
}
