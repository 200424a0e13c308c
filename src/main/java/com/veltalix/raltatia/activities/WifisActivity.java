package com.veltalix.raltatia.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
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
import com.google.android.gms.maps.c_2$1;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.adapters.WifiListAdapter;
import com.veltalix.raltatia.callbacks.WifiListCallback;
import com.veltalix.raltatia.library.CurrentLocation;
import com.veltalix.raltatia.library.LastKnownLocation;
import com.veltalix.raltatia.library.Permissions;
import com.veltalix.raltatia.model.MapArea;
import com.veltalix.raltatia.model.WifiHotspot;
import com.veltalix.raltatia.tasks.WifiDownloadTask;
import com.veltalix.raltatia.util.LocationUtils;
import com.veltalix.raltatia.util.MapUtils;
import com.veltalix.raltatia.util.ThemeUtils;
import com.veltalix.raltatia.util.ViewUtils;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.util.List;

/**
 * Map of Wi-Fi hotspots. The button downloads hotspots around the visible area, and the list menu
 * item shows the last downloaded list.
 */
public class WifisActivity extends AppCompatActivity
        implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Filled by WifisActivity_ViewBinding through ButterKnife.bind. They stay null until bind runs
     * after setContentView.
     */
    @BindView
    Toolbar mToolbar;
    @BindView
    Button btGetWifis;
    GoogleMap map;
    LatLng areaStart, areaEnd;
    int zoomLevel;
    List<WifiHotspot> wifiList;
    private LatLng myLocation;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_wifis);

        context = this;

        // Bind the annotated views with ButterKnife.
        ButterKnife.bind(this);

        int statusBarColor = R.color.os4_status_bar_night;
        if (ThemeUtils.isDayTheme())
            statusBarColor = R.color.os4_status_bar_day;
        ViewUtils.setStatusBarColor(this, statusBarColor);

        mToolbar.setTitle(getResources().getString(R.string.wifi_hotspots));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
        setSupportActionBar(mToolbar);
        a().a();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later through onMapReady. Until then map is null and updateVisibleArea
        // returns false.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        btGetWifis.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The result is ignored. If reading the visible area fails, areaStart and areaEnd
                // keep their previous values.
                updateVisibleArea();

                // The .b and .c spans are each widened by one eighth on every side. For example,
                // areaStart.b 51.6 and areaEnd.b 51.4 give a span of 0.2 and a margin of 0.025, so
                // the bounds become 51.375 and 51.625.
                double lat1 = areaStart.b - areaEnd.b, lon1 = areaEnd.c - areaStart.c, lat = areaStart.b,
                        marginLat = lat1 / 8, lon = areaStart.c, marginLon = lon1 / 8, lat0 = areaEnd.b - marginLat, lon0 = areaEnd.c
                        + marginLon;

                MapArea area = new MapArea.Builder(lat0, lon - marginLon, lat + marginLat, lon0, 14).build();
                new WifiDownloadTask(area,
                        new WifiListCallback() {
                            @Override
                            public final void onResult(List<WifiHotspot> list) {
                                // A null result keeps the previous list. The list is only shown
                                // later through the menu item.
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
        if (item.getItemId() == R.id.itemList) {
            // wifiList is null until the first non-null download result and is handed to the
            // adapter as it stands.
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_towers_list, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme_Fullscreen)
                    .a(dialogLayout).a();
            dialog.setContentView(dialogLayout);
            Toolbar toolbar = (Toolbar) dialogLayout.findViewById(R.id.toolbar);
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

            // Same day/night status bar choice as in onCreate.
            int statusBarColor = R.color.os4_status_bar_night;
            if (ThemeUtils.isDayTheme())
                statusBarColor = R.color.os4_status_bar_day;
            ViewUtils.setStatusBarColor(this, statusBarColor);

            dialog.show();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when reading the visible region throws, for example while map is still null.
     */
    final boolean updateVisibleArea() {
        try {
            areaStart = map.f().a().d;
            areaEnd = map.f().a().c;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    @OnClick
    public void centerOnMyLocation(View view) {
        // Without fine location permission, the permission is requested and nothing else happens.
        if (Permissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (map != null) {
                map.a(true);
            }

            if (LocationUtils.isLocationEnabled(this)) {
                if (map != null && map.c()) {
                    Runnable runAfter = new Runnable() {
                        @Override
                        public final void run() {
                        }
                    };
                    // Cleared first so an earlier fix is never reused. map.d() is tried first,
                    // then Tab_Overview.state.location. If neither is valid, null is passed to
                    // centerOn.
                    myLocation = null;
                    if (map != null) {
                        Location loc = map.d();
                        if (loc == null) {
                            loc = Tab_Overview.state.location;
                        }
                        if (LocationUtils.isValid(loc)) {
                            myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
                        }
                    }
                    // Zoom 12 here, unlike 14 in onMapReady. runAfter does nothing.
                    MapUtils.centerOn(map, myLocation, 12, runAfter);
                }
            } else {
                ViewUtils.showMessage(view, getString(R.string.please_enable_location));
            }
        } else {
            Permissions.requestLocationPermission(this, this);
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (map != null) {
            map.e().a(true);
            map.setOnMarkerClickListener(this);

            // Uses LastKnownLocation only when CurrentLocation is valid and LastKnownLocation is
            // set. Otherwise it uses CurrentLocation, and a null there throws into the empty
            // catch, leaving the camera unmoved.
            try {
                Location location = CurrentLocation.location;
                LatLng myLocation = LocationUtils.isValid(location) && LastKnownLocation.location != null
                        ? new LatLng(LastKnownLocation.location.getLatitude(), LastKnownLocation.location.getLongitude())
                        : new LatLng(location.getLatitude(), location.getLongitude());
                map.a(CameraUpdateFactory.newLatLngZoom(myLocation, 14));
            } catch (Exception e) {
            }

            if (Permissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                map.a(true);
            }
            map.b();

            GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
                @Override
                public final void onCameraChange(CameraPosition cp) {
                    // The zoom is truncated to int and pulled back into 4..15. For example, 17.6
                    // becomes 17 and then 15. The resulting camera change is in range, so it does
                    // not move again. zoomLevel is written only when clamping.
                    int zoom = (int) cp.c;
                    boolean needsZoom = false;
                    // keep the zoom between 4 and 15
                    if (zoom < 4) {
                        zoomLevel = 4;
                        needsZoom = true;
                    } else if (zoom > 15) {
                        zoomLevel = 15;
                        needsZoom = true;
                    }
                    if (needsZoom && map != null) {
                        CameraPosition.Builder builder = CameraPosition.builder(cp);
                        builder.b = zoomLevel;
                        map.a(CameraUpdateFactory.newCameraPosition(builder.a()));
                    }
                    // Runs on every camera change, so the download button uses the area last
                    // shown.
                    updateVisibleArea();
                }
            };
            try {
                // A RemoteException from registering the listener is rethrown unchecked as
                // RuntimeRemoteException.
                map.a.a(new c_2$1(cameraChangeListener));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        return true;
    }
}
