/*
 * Shows service points on a map. Once the map has loaded, a background thread fetches MarkInfo
 * records, groups them by their La,Lo text into gpsMap and adds one marker per location, then
 * frames the camera around every marker plus the device's latest fix. markKeyMap links each marker
 * id back to its gpsMap key, and both the info window adapter and the info window click handler
 * use it to find the group. A click passes the whole group to MapInfoActivity. A fused location
 * client keeps localLatLng current while permission is held, and camera moves that leave a fixed
 * latitude and longitude box are pulled back inside it.
 */
package com.soltevan.pspmonitor.acitvity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.dialog.LoadingDialog;
import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.MarkInfo;
import com.soltevan.pspmonitor.api.DataUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gov.fsm.cpsp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener {

    private SupportMapFragment mapFragment;
    private GoogleMap mGoogleMap;

    /**
     * Callback for the first getMapAsync in onCreate. It stores the map, routes map clicks and
     * camera moves to this activity, and centres on a fixed start point. onCameraMove is
     * registered only here, so the area clamp depends on this callback having run.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnCameraMoveListener(this);
        LatLng start = new LatLng(22.188386, 113.5410043);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(start));
    }

    private GoogleApiClient mGoogleApiClient;
    /**
     * Static and shared by every instance of the activity. The fastest interval lets fixes arrive
     * well ahead of the nominal interval when the provider has them sooner.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    LoadingDialog loadingDialog;
    LatLng statLatLng = null;
    /**
     * Latest usable device fix from the location listener. While it is still null, displayMark
     * frames only the markers.
     */
    LatLng localLatLng = null;
    /**
     * Last camera target inside the allowed box. onCameraMove writes it and moves back to it
     * whenever the target leaves the box.
     */
    LatLng lastLatLng = null;
    /**
     * Maps a marker id to its gpsMap key; for example, the marker added for key "22.19,113.54"
     * maps its id to that string.
     */
    Map<String, String> markKeyMap = new HashMap<String, String>();
    /**
     * Groups MarkInfo records by their "La,Lo" text, so records with identical coordinate text
     * share one list and one marker.
     */
    Map<String, List<MarkInfo>> gpsMap = new HashMap<String, List<MarkInfo>>();
    List<MarkInfo> markInfos = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
        popView = View.inflate(this, R.layout.map_view_context, null);
        ActivityUtils.setBarBack(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        ActivityUtils.setTitle(this, getString(R.string.title_servicepoint));
        // The client is only built here. onResume connects it and onPause disconnects it, and
        // location updates are requested only once a connection is made.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Without any location permission no updates are requested
                        if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, REQUEST, new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        // Null fixes are skipped, and so are fixes with latitude
                                        // or longitude exactly 0; in either case localLatLng keeps
                                        // its previous value.
                                        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                                            localLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .build();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment supportMapFragment1 = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Second map callback on the same fragment. It installs the info window adapter, the UI
        // settings and the location layer. Marker loading waits for OnMapLoaded so that
        // displayMark's newLatLngBounds runs only after the map has been laid out and has a size.
        supportMapFragment1.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mGoogleMap = map;
                // setting an info window adapter allows us to change the both the contents and look of the
                // info window.
                map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
                map.getUiSettings().setZoomControlsEnabled(true);// 设置可以缩放
                map.getUiSettings().setRotateGesturesEnabled(false);//设置不能旋转
                map.getUiSettings().setCompassEnabled(false);//设置不显示指南针
                map.getUiSettings().setMyLocationButtonEnabled(true);//设置自己的位置
                map.setMaxZoomPreference(16);//设置最大缩放图
                map.setMinZoomPreference(12);//设置最小缩放图
                // The location layer needs a location permission, which the home screen asks for
                if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        loadMarkInfo();
                    }
                });
                // Markers without an entry in markKeyMap are ignored. For a grouped location the
                // extra carries every MarkInfo sharing that coordinate pair, in the ArrayList
                // built by displayMark.
                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        String key = markKeyMap.get(marker.getId());
                        if (key != null) {
                            Intent intent = new Intent();
                            intent.putExtra("markInfo", (Serializable) gpsMap.get(key));
                            intent.setClass(MapActivity.this, MapInfoActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        });

    }

    /**
     * Must run on the UI thread because it adds markers and moves the camera; loadMarkInfo posts
     * it there. Records are first merged into gpsMap, then a marker is added for every key in
     * gpsMap, not only the new ones, and its id is stored in markKeyMap. Example: two records with
     * La "22.19", Lo "113.54" and one with La "22.20", Lo "113.55" give two keys and two markers.
     * The first marker's title comes from whichever of its two records was added first.
     */
    public void displayMark(List<MarkInfo> markInfos) {
        for (int i = 0; i < markInfos.size(); i++) {
            String key = markInfos.get(i).La + "," + markInfos.get(i).Lo;
            List<MarkInfo> gpsList = gpsMap.get(key);
            if (gpsList == null) {
                gpsList = new ArrayList<MarkInfo>();
                gpsMap.put(key, gpsList);
            }
            gpsList.add(markInfos.get(i));
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (localLatLng != null) {
            builder.include(localLatLng);
        }
        for (String k : gpsMap.keySet()) {
            List<MarkInfo> gpsList = gpsMap.get(k);
            // Coordinates are read back by splitting the key at its comma, so La and Lo must be
            // text that Double.valueOf accepts; any other text makes it throw
            // NumberFormatException.
            double geoLat = Double.valueOf(k.split(",")[0]);
            double geoLng = Double.valueOf(k.split(",")[1]);
            LatLng latLng = new LatLng(geoLat, geoLng);
            if (statLatLng == null) {
                statLatLng = latLng;
            }
            StringBuffer title = new StringBuffer();
            StringBuffer subtitle = new StringBuffer();
            for (int i = 0; i < gpsList.size(); i++) {
                MarkInfo markInfo = gpsList.get(i);
                if (title.length() == 0) {
                    title.append(markInfo.M1 + " " + markInfo.M2);
                }
                subtitle.append((subtitle.length() == 0 ? "" : "\n") + markInfo.M1 + " " + markInfo.M2);
            }
            MarkerOptions marker = new MarkerOptions().position(latLng).title(title.toString());
            String markerId = mGoogleMap.addMarker(marker).getId();
            markKeyMap.put(markerId, k);
            builder.include(latLng);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Padding is a quarter of the screen width on each side, e.g. 270 px on a display 1080 px
        // wide. loadMarkInfo calls this method only with a non-empty list, so on that path the
        // bounds always hold at least one marker.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), outMetrics.widthPixels / 4));
    }

    /**
     * Runs the fetch on a new thread so DataUtils.getMarkInfo does not block the UI thread, and
     * posts each UI step back with runOnUiThread. The posts run in order, so displayMark finishes
     * before the dismissal posted in finally. An exception from the fetch is printed and
     * swallowed, and the dialog is still dismissed. When CodeUtils.isNotEmpty rejects the result,
     * nothing is drawn and only the dialog closes.
     */
    public void loadMarkInfo() {
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MapActivity.this.loadingDialog.show();
                    }
                });
                try {
                    markInfos = DataUtils.getMarkInfo(MapActivity.this);
                    if (CodeUtils.isNotEmpty(markInfos)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayMark(markInfos);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MapActivity.this.loadingDialog.isShowing()) {
                                MapActivity.this.loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private View popView;

    /**
     * Supplies the whole info window for a marker from its group in gpsMap. A single view is
     * inflated once and reused for every marker, and each call overwrites its title.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;

        CustomInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        /**
         * The title joins M1 and M2 of the group's first record with no space, unlike the marker
         * title in displayMark, which puts a space between them. key must be present in gpsMap,
         * and every marker added by displayMark has one.
         */
        private void render(String key, View view) {
            String title = gpsMap.get(key).get(0).M1 + gpsMap.get(key).get(0).M2;
            TextView titleUi = view.findViewById(R.id.title);
            titleUi.setText(title);
        }

        /**
         * Returning a view here makes the map use it as the entire window, so getInfoContents is
         * not consulted for these markers.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            String key = markKeyMap.get(marker.getId());
            render(key, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            String key = markKeyMap.get(marker.getId());
            render(key, mWindow);
            return mWindow;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are requested only after this connect succeeds, in onConnected, and
        // only while a location permission is granted.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }


    @Override
    public void onMapClick(LatLng latLng) {

        // Only logs the tapped position; a tap changes no state here.
        Log.i("LatLng", latLng.toString());
    }

    @Override
    public void onCameraMove() {
        // Keep the camera inside the allowed area, otherwise move back to the last valid position
        if (mGoogleMap.getCameraPosition().target.latitude > 22.109142
                && mGoogleMap.getCameraPosition().target.latitude < 22.217034
                && mGoogleMap.getCameraPosition().target.longitude > 113.528164
                && mGoogleMap.getCameraPosition().target.longitude < 113.598861) {
            lastLatLng = new LatLng(mGoogleMap.getCameraPosition().target.latitude,
                    mGoogleMap.getCameraPosition().target.longitude);
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
        }
    }

}
