/*
 * Finishes the given activity whenever its dialog is cancelled, whether by the back key or by a
 * button handler calling cancel.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {

    final Activity activity;

    ExitOnCancelListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.finish();
    }
}
