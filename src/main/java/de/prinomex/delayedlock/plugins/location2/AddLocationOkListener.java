/*
 * Handles the OK button of the add-location dialog. It validates the radius, draws the circle on
 * the map and saves the location in LocationDatabase. Only when the insert result is not -1 does
 * it send the location to LocationService with action byte 2.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

class AddLocationOkListener implements View.OnClickListener {

    final MapLongClickListener parent;
    final Dialog dialog;
    final LatLng point;

    AddLocationOkListener(final MapLongClickListener parent, final Dialog dialog,
                          final LatLng point) {
        this.parent = parent;
        this.dialog = dialog;
        this.point = point;
    }

    @Override
    public void onClick(final View view) {
        try {
            // An empty or non-numeric field makes parseFloat throw NumberFormatException. The
            // catch turns it into a toast while the dialog stays open.
            float radius = Float.parseFloat(((EditText) dialog.findViewById(R.id.radius)).getText()
                    .toString());
            // Zero and negative radii take the same path by throwing the same exception type.
            if (radius <= 0) {
                throw new NumberFormatException("radius <= 0");
            }
            // The checked state of the delay radio button becomes the deactivateApp flag that is
            // stored and sent.
            final boolean deactivateApp = ((RadioButton) dialog.findViewById(R.id.delay)).isChecked();
            // The circle is drawn before the insert, so it appears even when the insert returns
            // -1.
            parent.map.addCircle(point, radius, deactivateApp);
            LocationDatabase ld = LocationDatabase.getInstance(parent.map);
            long result = ld.insertLocation(point.b, point.a, radius, deactivateApp);
            if (result != -1) {
                parent.map.startService(new Intent(parent.map, LocationService.class)
                        .putExtra("action", (byte) 2)
                        .putExtra("lon", point.b)
                        .putExtra("lat", point.a).putExtra("radius", radius)
                        .putExtra("disableApp", deactivateApp));
            }
            // The database is closed and the dialog dismissed only when no exception was thrown.
            ld.close();
            dialog.dismiss();
        } catch (final NumberFormatException e) {
            Toast.makeText(parent.map, "Invalid input: Radius has to be > 0", Toast
                    .LENGTH_SHORT).show();
        }
    }
}
