/*
 * Map screen for finding Wi-Fi hotspots. The map arrives asynchronously in onMapReady, which
 * places the camera, clamps zoom to 4–15 and updates areaStart and areaEnd from the visible region
 * on every camera change. The download button widens that region and fetches hotspots for it in a
 * WifiDownloadTask, keeping the latest non-null list in wifiList. The list menu item shows that
 * list in a full-screen dialog. Until onMapReady runs, map is null, and the code that uses it
 * either checks for null or catches the failure.
 */
package com.veltalix.raltatia.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.adapters.WifiListAdapter;
import com.veltalix.raltatia.callbacks.WifiListCallback;
import com.veltalix.raltatia.library.DeviceFlags;
import com.veltalix.raltatia.library.LocationHelper;
import com.veltalix.raltatia.library.PermissionUtils;
import com.veltalix.raltatia.model.MapArea;
import com.veltalix.raltatia.model.WifiHotspot;
import com.veltalix.raltatia.tasks.WifiDownloadTask;
import com.veltalix.raltatia.util.LocationUtils;
import com.veltalix.raltatia.util.MapUtils;
import com.veltalix.raltatia.util.ThemeUtils;
import com.veltalix.raltatia.utils.UiUtils;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.util.List;

public class WifisActivity extends AppCompatActivity
        implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.btGetWifis)
    Button btGetWifis;
    /**
     * Null until onMapReady delivers it.
     */
    GoogleMap map;
    /**
     * The farLeft and nearRight corners of the visible region, set by updateVisibleArea. Both stay
     * null until a read succeeds.
     */
    LatLng areaStart, areaEnd;
    /**
     * Written only when a camera change has to be clamped, and then holds the zoom it was clamped
     * to.
     */
    int zoomLevel;
    /**
     * Latest non-null download result, or null before the first download completes.
     */
    List<WifiHotspot> wifiList;
    /**
     * Last position chosen by centerOnMyLocation, or null when no valid fix was found.
     */
    private LatLng myLocation;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_wifis);

        // Kept for building the list dialog and its layout manager in onOptionsItemSelected.
        context = this;

        // Bind the annotated views with ButterKnife.
        ButterKnife.bind(this);

        // Uses the night status bar color unless DeviceFlags reports a white background.
        int statusBarColor = R.color.os4_status_bar_night;
        if (DeviceFlags.isWhiteBackground())
            statusBarColor = R.color.os4_status_bar_day;
        UiUtils.setStatusBarColor(this, statusBarColor);

        mToolbar.setTitle(getResources().getString(R.string.wifi_hotspots));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
        setSupportActionBar(mToolbar);
        getSupportActionBar();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // Without the map fragment, onMapReady never runs and map stays null.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        btGetWifis.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // If reading the visible area fails, areaStart and areaEnd keep their previous
                // values, and nothing is downloaded while they have never been set.
                if (!updateVisibleArea() && (areaStart == null || areaEnd == null))
                    return;

                // The latitude and longitude spans are each widened by one eighth on every side. For example,
                // areaStart.latitude 51.6 and areaEnd.latitude 51.4 give a span of 0.2 and a margin of 0.025, so
                // the bounds become 51.375 and 51.625.
                double lat1 = areaStart.latitude - areaEnd.latitude, lon1 = areaEnd.longitude - areaStart.longitude, lat = areaStart.latitude,
                        marginLat = lat1 / 8, lon = areaStart.longitude, marginLon = lon1 / 8, lat0 = areaEnd.latitude - marginLat, lon0 = areaEnd.longitude
                        + marginLon;

                // The longitude bounds follow the same rule. For example, areaStart.longitude 13.3
                // and areaEnd.longitude 13.5 give a span of 0.2 and a margin of 0.025, so the
                // bounds become 13.275 and 13.525.
                MapArea area = new MapArea.Builder(lat0, lon - marginLon, lat + marginLat, lon0, 14).build();
                // The task's result arrives in the callback. A null result leaves the previous
                // wifiList in place, and the map itself is not changed here.
                new WifiDownloadTask(area,
                        new WifiListCallback() {
                            @Override
                            public final void onResult(List<WifiHotspot> list) {
                                if (list == null)
                                    return;
                                wifiList = list;
                            }
                        }).execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu and add it to the Toolbar
        getMenuInflater().inflate(R.menu.menu_wifis, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows wifiList in a full-screen dialog. The list holds whatever the last non-null
        // download returned, or null if none has returned yet.
        if (item.getItemId() == R.id.itemList) {
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_towers_list, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme_Fullscreen)
                    .setView(dialogLayout).create();
            dialog.setContentView(dialogLayout);
            Toolbar toolbar = (Toolbar) dialogLayout.findViewById(R.id.toolbar);
            // The navigation handler is attached only when the inflated layout has a toolbar, and
            // it dismisses the dialog.
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            RecyclerView rvTowers = (RecyclerView) dialogLayout.findViewById(R.id.rvTowers);
            LinearLayoutManager llm = new LinearLayoutManager(context);
            // improve performance if you know that changes in content
            // do not change the size of the RecyclerView
            rvTowers.setHasFixedSize(true);
            // use a linear layout manager
            rvTowers.setLayoutManager(llm);

            // specify an adapter
            WifiListAdapter adapter = new WifiListAdapter(wifiList);
            rvTowers.setAdapter(adapter);

            // The status bar color is worked out with the same rule as in onCreate and applied to
            // this activity before the dialog opens.
            int statusBarColor = R.color.os4_status_bar_night;
            if (DeviceFlags.isWhiteBackground())
                statusBarColor = R.color.os4_status_bar_day;
            UiUtils.setStatusBarColor(this, statusBarColor);

            dialog.show();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the corners of the map's visible region into areaStart and areaEnd and reports
     * success. Any exception, such as map still being null before onMapReady, returns false. Each
     * field is written only after its own read succeeds, so a failure on the second read leaves
     * areaStart new and areaEnd old.
     */
    final boolean updateVisibleArea() {
        try {
            areaStart = map.getProjection().getVisibleRegion().farLeft;
            areaEnd = map.getProjection().getVisibleRegion().nearRight;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Bound to the location button by the generated binding. setMyLocationEnabled is reached only
     * after the fine-location check below.
     */
    @SuppressLint("MissingPermission")
    @OnClick(R.id.fabLocation)
    public void centerOnMyLocation(View view) {
        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (map != null) {
                // Enabling the my-location layer here makes the isMyLocationEnabled check below
                // pass whenever map exists.
                map.setMyLocationEnabled(true);
            }

            if (LocationUtils.isLocationEnabled(this)) {
                if (map != null && map.isMyLocationEnabled()) {
                    // centerOn is given a callback that does nothing.
                    Runnable runAfter = new Runnable() {
                        @Override
                        public final void run() {
                        }
                    };
                    // Cleared first so an earlier fix is never reused. map.getMyLocation() is tried
                    // first, then Tab_Overview.state.location. If neither is valid, null is passed
                    // to centerOn.
                    myLocation = null;
                    if (map != null) {
                        Location loc = map.getMyLocation();
                        if (loc == null) {
                            loc = Tab_Overview.state.location;
                        }
                        if (LocationUtils.isValid(loc)) {
                            myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
                        }
                    }
                    // Centers at zoom 12 on whatever myLocation now holds.
                    MapUtils.centerOn(map, myLocation, 12, runAfter);
                }
            } else {
                // With location services off, only a toast is shown and the camera does not move.
                UiUtils.showToast(view.getContext(), getString(R.string.please_enable_location));
            }
        } else {
            // Without fine-location permission, the request is handed to PermissionUtils and the
            // camera does not move.
            PermissionUtils.requestLocationPermission(this, this);
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setOnMarkerClickListener(this);

            // Uses LocationHelper.lastLocation only when the overview's location is valid and the last one is
            // set. Otherwise it uses the overview's location, and a null there throws into the empty
            // catch, leaving the camera unmoved.
            try {
                Location location = Tab_Overview.locationState.location;
                LatLng myLocation = LocationUtils.isValid(location) && LocationHelper.lastLocation != null
                        ? new LatLng(LocationHelper.lastLocation.getLatitude(), LocationHelper.lastLocation.getLongitude())
                        : new LatLng(location.getLatitude(), location.getLongitude());
                // Starts at zoom 14, inside the 4 to 15 range that the camera listener enforces.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));
            } catch (Exception e) {
            }

            // Without permission the my-location layer stays off until the location button has
            // obtained it.
            if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                map.setMyLocationEnabled(true);
            }
            // Removes any markers, shapes and overlays from the map before the camera listener is
            // attached.
            map.clear();

            GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
                @Override
                public final void onCameraChange(CameraPosition cp) {
                    // The zoom is truncated before the check. For example, 15.7 becomes 15 and
                    // passes, while 3.9 becomes 3 and is moved to zoom 4, so zooms from 15 up to
                    // just below 16 are never pulled back.
                    int zoom = (int) cp.zoom;
                    boolean needsZoom = false;
                    // keep the zoom between 4 and 15
                    if (zoom < 4) {
                        zoomLevel = 4;
                        needsZoom = true;
                    } else if (zoom > 15) {
                        zoomLevel = 15;
                        needsZoom = true;
                    }
                    // The camera keeps its target, tilt and bearing and takes only the clamped
                    // zoom.
                    if (needsZoom && map != null) {
                        CameraPosition.Builder builder = CameraPosition.builder(cp);
                        builder.zoom(zoomLevel);
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    }
                    // Runs on every camera change, so the download button uses the region last
                    // recorded here.
                    updateVisibleArea();
                }
            };
            map.setOnCameraChangeListener(cameraChangeListener);
        }
    }

    /**
     * Returning true consumes the click, so the map skips its default marker behaviour of
     * centering and opening the info window.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        return true;
    }
}
