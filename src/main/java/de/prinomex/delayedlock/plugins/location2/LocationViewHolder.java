/*
 * Caches one row's three text views and background view so that LocationAdapter.getView does not
 * look them up again.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.view.View;
import android.widget.TextView;

class LocationViewHolder {
    TextView lonView, latView, radiusView;
    View layoutView;
}
