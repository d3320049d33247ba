/*
 * Immutable value for one saved location. Locations builds it from a database row, latitude first,
 * and hands a list of them to the adapter.
 */
package de.prinomex.delayedlock.plugins.location2;

public class SavedLocation {
    final double latitude, longitude;
    final float radius;
    final boolean disableDelay;

    public SavedLocation(final double latitude, final double longitude, final float radius,
            final boolean disableDelay) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.disableDelay = disableDelay;
    }
}
