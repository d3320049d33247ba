/*
 * Responds to a long press on the map by opening a dialog for the pressed LatLng.
 * AddLocationOkListener receives this listener, the dialog and the point, and reaches the activity
 * through the map field.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Dialog;

import com.google.android.gms.maps.model.LatLng;

class MapLongClickListener implements com.google.android.gms.maps.e {

    final Map map;

    MapLongClickListener(final Map map) {
        this.map = map;
    }

    @Override
    public void a(final LatLng point) {
        // ask for the details of the new location
        Dialog d = new Dialog(map);
        d.setTitle("Add location");
        d.setContentView(R.layout.dialog);
        d.findViewById(R.id.ok).setOnClickListener(new
                AddLocationOkListener(this, d, point));
        d.show();
    }
}
