/*
 * Deletes the list entries reported for removal and keeps the adapter, LocationDatabase and
 * LocationService in step, then re-locks through LocationPluginListener.enableLock.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

class DeleteLocationsListener implements com.a.a.a.f {

    final Locations locations;

    DeleteLocationsListener(final Locations locations) {
        this.locations = locations;
    }

    @Override
    public boolean a(int position) {
        return true;
    }

    @Override
    public void a(final ListView listView, final int[] reverseSortedPositions) {
        LocationDatabase db = LocationDatabase.getInstance(locations);
        // Each item is read by position before it is removed. Handling higher positions first
        // keeps the lower positions pointing at the same items.
        for (int position : reverseSortedPositions) {
            SavedLocation l = (SavedLocation) locations.adapter.getItem(position);
            locations.adapter.removeLocation(l);
            // The database row is matched by latitude and longitude only.
            db.deleteLocation(l.latitude, l.longitude);
            // tell the service to delete the location
            locations.startService(new Intent(locations, LocationService.class).putExtra("action",
                    (byte) 3)
                    .putExtra("lon", l.longitude).putExtra("lat", l.latitude)
                    .putExtra("radius", l.radius).putExtra("disableApp", l.disableDelay));
        }
        db.close();
        // Runs once after the loop, whatever was deleted, and resets the regular inside state. The
        // next fix sets it again if the device is still inside a location.
        LocationPluginListener.enableLock(locations, locations.getSharedPreferences(
                "DelayedLockLocationPlugin", Context.MODE_MULTI_PROCESS));
        // The adapter's removeLocation does not notify, so the list is refreshed here once.
        locations.adapter.notifyDataSetChanged();
    }
}
