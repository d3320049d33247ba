/*
 * Opens the trial app's store page. It tries the market: scheme first and falls back to a web
 * address when no activity handles that scheme.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenTrialMarketListener implements View.OnClickListener {

    final Locations locations;

    OpenTrialMarketListener(final Locations locations) {
        this.locations = locations;
    }

    @Override
    public void onClick(final View v) {
        final Uri marketUri = Uri.parse("market://details?id=de.prinomex.delayedlock2.trial");
        try {
            // FLAG_ACTIVITY_NEW_TASK starts the store in its own task rather than on top of this
            // screen.
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri).addFlags(Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            locations.startActivity(marketIntent);
        } catch (final ActivityNotFoundException e) {
            // Reached when nothing on the device handles market: links, so a browser-handled
            // address is used instead.
            final Uri playUri = Uri.parse("https://market.android.com"
                    + "/details?id=de.prinomex.delayedlock2.trial");
            final Intent playIntent =
                    new Intent(Intent.ACTION_VIEW, playUri).addFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK);
            locations.startActivity(playIntent);
        }
    }
}
