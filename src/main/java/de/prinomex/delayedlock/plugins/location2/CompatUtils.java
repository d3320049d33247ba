/*
 * Holds the API 17 calls, real display metrics and the global airplane-mode setting, in one
 * @TargetApi(17) class. Callers check SDK_INT before using it.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.annotation.TargetApi;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

@TargetApi(17)
public abstract class CompatUtils {
	
	static void readRealMetrics(Display d, DisplayMetrics m)
	{
		d.getRealMetrics(m);
	}
	
    static boolean isAirplaneModeOn(Context c) throws Settings.SettingNotFoundException
    {
    	// Throws SettingNotFoundException if the setting is absent; GeoFenceService catches it and
    	// leaves Wi-Fi unchanged.
    	return Settings.Global.getInt(c.getContentResolver(),
    			Settings.Global.AIRPLANE_MODE_ON) == 1;
    }
}
