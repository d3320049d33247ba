/*
 * Dialog button handler that opens two uninstall screens, first for this plugin's own package and
 * then for the given package, and then cancels the dialog.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallTrialListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final String packageName;

    UninstallTrialListener(final Activity activity, final String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.startActivity(new Intent(Intent.ACTION_DELETE)
                .setData(Uri.parse("package:" + activity.getPackageName())));
        activity.startActivity(new Intent(Intent.ACTION_DELETE)
                .setData(Uri.parse("package:" + packageName)));
        // cancel fires the dialog's cancel listener, which TrialChecker sets to
        // ExitOnCancelListener.
        dialogInterface.cancel();
    }
}
