/*
 * Decides whether the plugin may run by inspecting the first signing certificate of the trial
 * package named in checkLicense. A hash code in the accepted set, or any unlisted hash, lets it
 * run. One specific hash shows a buy-or-uninstall dialog and returns false.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

public class TrialChecker {

    static boolean checkLicense(final Activity activity) {
        return checkPackageSignature(activity, "de.prinomex.delayedlock2.trial");
    }

    private static boolean checkPackageSignature(final Activity activity, String packageToCheck) {
        try {

            // Only signatures[0] is considered, and its hashCode is compared with fixed values.
            int hashCode = activity.getPackageManager().getPackageInfo(packageToCheck,
                    PackageManager.GET_SIGNATURES).signatures[0].hashCode();

            if (hashCode == -2122519988 ||
                    hashCode == -1641438145 ||
                    hashCode == 1205640759) {
                return true;
            }

            // Every path out of this dialog finishes the activity. Both buttons cancel the dialog,
            // which runs ExitOnCancelListener.
            if (hashCode == 2008751735) {
                // rejected signature: ask the user to buy or uninstall
                new AlertDialog.Builder(activity)
                        .setMessage("Please buy Delayed Lock to use this plugin!" + '\n' +
                                "WARNING: Cracked versions of this app are dangerous because they " +
                                "can change your PIN code or wipe your device!")
                        .setOnCancelListener(new ExitOnCancelListener(activity))
                        .setNegativeButton("Uninstall", new UninstallTrialListener(activity,
                                packageToCheck))
                        .setPositiveButton("Buy", new BuyTrialListener(packageToCheck, activity))
                        .create().show();
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the trial package is not installed, the exception is logged and the method
            // falls through to return true.
            ErrorLogger.logException(e);
        }
        return true;
    }
}
