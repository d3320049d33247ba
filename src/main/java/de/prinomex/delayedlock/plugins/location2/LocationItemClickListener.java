/*
 * Item click handler for the saved-locations list. It looks up the tapped SavedLocation in the
 * Locations activity's adapter and opens Map with that location's "lon" and "lat" extras.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LocationItemClickListener implements AdapterView.OnItemClickListener {

    final Locations locations;

    LocationItemClickListener(final Locations locations) {
        this.locations = locations;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int pos,
            final long id) {
        // pos indexes the adapter's items directly.
        SavedLocation l = locations.adapter.getLocation(pos);
        locations.startActivity(new Intent(locations, Map.class).putExtra("lon", l.longitude)
                .putExtra(
                        "lat", l.latitude));
    }
}
