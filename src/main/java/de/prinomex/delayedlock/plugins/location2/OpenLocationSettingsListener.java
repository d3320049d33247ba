/*
 * Click handler that opens the system location source settings, where the user can turn on the
 * network provider that LocationPluginListener relies on.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class OpenLocationSettingsListener implements View.OnClickListener {

    final Locations locations;

    OpenLocationSettingsListener(final Locations locations) {
        this.locations = locations;
    }

    @Override
    public void onClick(final View v) {
        locations.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
