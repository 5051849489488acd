/*
 * Stand-in for Google Maps (com.google.android.gms.maps.UiSettings): the map stand-in draws no
 * controls and takes no gestures, so these settings have nothing to act on.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
