/*
 * Stores a switch's checked state under "enableWifi", the same key LocationPluginListener reads
 * before turning Wi-Fi on when the device enters a regular location.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class WifiToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Locations locations;
    final SharedPreferences preferences;

    WifiToggleListener(final Locations locations, final SharedPreferences preferences) {
        this.locations = locations;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // commit writes synchronously, so the value is stored before the callback returns.
        preferences.edit().putBoolean("enableWifi", isChecked).commit();
    }
}
