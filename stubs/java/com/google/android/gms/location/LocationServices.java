/*
 * Stand-in for Google location (com.google.android.gms.location.LocationServices), which is not
 * rebuilt (a device): its fused provider hands a connected client's listener the last fix the
 * platform LocationManager knows (gps, then network), once, on the main thread; none when the
 * device has none. A test gives the device a fix through Robolectric's ShadowLocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Object API = "LocationServices.API";
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        private FusedLocationProviderApi() {
        }

        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (fix != null) {
                final Location location = fix;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    }
                });
            }
        }
    }
}
