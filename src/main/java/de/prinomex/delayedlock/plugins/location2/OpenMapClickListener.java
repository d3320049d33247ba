/*
 * Click handler that opens the Map activity from the Locations screen with no coordinates
 * attached, unlike LocationItemClickListener.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Intent;
import android.view.View;

class OpenMapClickListener implements View.OnClickListener {

    final Locations locations;

    OpenMapClickListener(final Locations locations) {
        this.locations = locations;
    }

    @Override
    public void onClick(final View v) {
        locations.startActivity(new Intent(locations, Map.class));
    }
}
