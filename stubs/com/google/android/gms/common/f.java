/*
 * Stand-in for Play Services' availability check (Play Services is outside code that these
 * machines lack): 0 when the Play Services package is installed, else 1, "service missing".
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class f {

    public static int a(final Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (final PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
