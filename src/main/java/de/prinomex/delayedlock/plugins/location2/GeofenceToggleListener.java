/*
 * Saves the "geofences" switch and informs LocationService with a byte action: 1 when checked, 0
 * when unchecked. It then always starts GeofenceUpdateService.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class GeofenceToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Locations locations;
    final SharedPreferences preferences;

    GeofenceToggleListener(final Locations locations, final SharedPreferences preferences) {
        this.locations = locations;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        preferences.edit().putBoolean("geofences", isChecked).commit();
        if (isChecked) {
            // The extra is cast to byte, so the receiver must read it back as a byte extra.
            locations.startService(new Intent(locations, LocationService.class).putExtra("action",
                    (byte) 1));
        } else {
            locations.startService(new Intent(locations, LocationService.class).putExtra("action",
                    (byte) 0));
        }
        // Runs for both states, after the LocationService intent has been sent.
        locations.startService(new Intent(locations, GeofenceUpdateService.class));
    }
}
