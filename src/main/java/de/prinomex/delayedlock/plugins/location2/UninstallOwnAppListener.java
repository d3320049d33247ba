/*
 * Click handler that opens the system uninstall screen for this plugin's own package, using the
 * Locations activity both to start the screen and to supply the package name.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UninstallOwnAppListener implements View.OnClickListener {

    final Locations locations;

    UninstallOwnAppListener(final Locations locations) {
        this.locations = locations;
    }

    @Override
    public void onClick(final View v) {
        locations.startActivity(new Intent(Intent.ACTION_DELETE)
                .setData(Uri.parse("package:" + locations.getPackageName())));
    }
}
