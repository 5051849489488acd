/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model.CameraPosition): the point the
 * camera of the GoogleMap stand-in looks at.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
