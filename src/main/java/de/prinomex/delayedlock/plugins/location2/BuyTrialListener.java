/*
 * Dialog button handler that opens the store page for the given package. It tries the market:
 * scheme, falls back to a play.google.com web address, and then cancels the dialog.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyTrialListener implements DialogInterface.OnClickListener {

    final String packageName;
    final Activity activity;

    BuyTrialListener(final String packageName, final Activity activity) {
        this.packageName = packageName;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // packageName is the package passed in by TrialChecker, not this plugin's own package.
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        try {
            final Intent marketIntent =
                    new Intent(Intent.ACTION_VIEW, marketUri).addFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
        } catch (final ActivityNotFoundException e) {
            final Uri playUri =
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
            final Intent playIntent =
                    new Intent(Intent.ACTION_VIEW, playUri).addFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(playIntent);
        }
        // Cancelling, rather than dismissing, fires the dialog's cancel listener, which finishes
        // the activity in TrialChecker's dialog.
        dialogInterface.cancel();
    }
}
