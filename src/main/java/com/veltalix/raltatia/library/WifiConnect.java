/*
 * Shows the details of one Wi-Fi network. onCreate takes the BSSID from the intent extras and
 * looks it up in DataConnectionState.scanResults, creating an empty WifiNetwork if none is found,
 * then copies the other extras onto it. It fills the text views through showNetwork and places a
 * map marker at the network's position. Between onStart and onStop, scanListener is registered
 * with DataConnectionState. onStop also unregisters stateReceiver and posts a DelayedTask one
 * second later. handleWifiStateChange writes supplicant states into strengthText.
 */
package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.SupplicantState;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.ui.views.CustBarsView;

public class WifiConnect extends android.support.v7.app.AppCompatActivity {

    private TextView ipAddressText;

    TextView strengthText;

    private TextView linkSpeedText;

    private TextView connectedText;

    /**
     * The network shown here: the scanned entry or a new one, with fields overwritten from the
     * extras.
     */
    WifiNetwork network;

    private CustBarsView wifiBars;

    /**
     * Created with this activity and registered only between onStart and onStop.
     */
    private DataConnectionState.ScanListener scanListener = new WifiScanListener(this);

    /**
     * Unregistered in onStop, and also once handleWifiStateChange sees COMPLETED.
     */
    BroadcastReceiver stateReceiver = new WifiStateReceiver(this);

    /**
     * Static, so it holds the BSSID of the most recently created screen and is shared by all
     * instances.
     */
    static String connectedBssid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceFlags.apply(this);

        setContentView(R.layout.wifi_connect);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.wifi_details);

        final Bundle extras = getIntent().getExtras();

        connectedBssid = extras.getString("bssid");
        network = DataConnectionState.scanResults.get(connectedBssid);

        if (network == null) {
            network = new WifiNetwork();
        }

        // Extras overwrite the scanned values. An exception stops the copying at that field and
        // keeps what was already set.
        try {
            network.bssid = extras.getString("bssid");
            network.setSsid(extras.getString("ssid"));
            network.rssi = extras.getInt("rssi");
            network.setCurrent(extras.getBoolean("curr"));
            network.capabilities = extras.getString("capa");
        } catch (Exception e) {

        }

        final TextView ssid = (TextView) findViewById(R.id.ssid);
        connectedText = (TextView) findViewById(R.id.connected_text);
        final TextView macAddressTV = (TextView) findViewById(R.id.mac_address);
        final EditText passwordET = (EditText) findViewById(R.id.pass);

        wifiBars = (CustBarsView) findViewById(R.id.wifi_bars);

        ipAddressText = (TextView) findViewById(R.id.ip_address);

        linkSpeedText = (TextView) findViewById(R.id.linkn_speed);

        strengthText = (TextView) findViewById(R.id.strength_text);


        ssid.setText(network.ssid);
        connectedBssid = network.getBssid();
        macAddressTV.setText(network.getBssid());

        // BSSIDs are compared ignoring case.
        if (DataConnectionState.connectedNetwork != null &&  DataConnectionState.connectedNetwork.getBssid().equalsIgnoreCase(connectedBssid))
            strengthText.setText("Connected");

        // INVISIBLE hides the password field for open networks but keeps its space in the layout.
        if (!network.isSecured()) {
            passwordET.setVisibility(View.INVISIBLE);
        }

        showNetwork(network);

        Button connect_button = (Button) findViewById(R.id.connect);
        connect_button.setOnClickListener(new ConnectClickListener(this));



        GoogleMap map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();

        LatLng position;

        // A network latitude of 0 counts as unknown, so the device's last location is used. With
        // neither, the map is hidden and centred on (0, 0).
        if (network.getLatitude() == 0 && LocationHelper.lastLocation != null) {
            position = new LatLng(LocationHelper.lastLocation.getLatitude(),
                    LocationHelper.lastLocation.getLongitude());
        } else if (network.getLatitude() == 0 && LocationHelper.lastLocation == null) {
            position = new LatLng(0, 0);
            getSupportFragmentManager().findFragmentById(
                    R.id.map).getView().setVisibility(View.INVISIBLE);

        } else {
            position = new LatLng(network.getLatitude(),
                    network.getLongitude());
        }

        final CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLngZoom(position, 18.0F);
        // The camera jumps without animation to zoom level 18. The marker is added even when the
        // map view has been hidden.
        map.moveCamera(cameraUpdate);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title(network.ssid);
        map.addMarker(markerOptions);
    }

    /**
     * Fills the strength, link speed, IP and bar views from the given network. With null, every
     * field shows out-of-range or n/a text and zero bars.
     */
    void showNetwork(WifiNetwork network) {
        Resources res = getResources();
        if (network == null) {
            strengthText.setText("Out of range");
            wifiBars.setNrWifiSignalBars(0);
            linkSpeedText.setText(res.getString(R.string.n_a));
            ipAddressText.setText(res.getString(R.string.n_a));
            wifiBars.invalidate();
        } else {
            // Any RSSI below -998, such as -999, shows "Out of range" and leaves connectedText
            // unchanged. -998 itself shows as "-998" followed by the dbm string.
            if (network.getRssi() < -998) {
                strengthText.setText("Out of range");
            } else {
                strengthText.setText(
                        network.getRssi() + res.getString(R.string.dbm));
                if (DataConnectionState.connectedNetwork != null &&  network.getBssid().equalsIgnoreCase(DataConnectionState.connectedNetwork.getBssid())) {
                    connectedText.setText(res.getString(R.string.connected));
                } else {
                    connectedText.setText("");
                }
            }

            // Concatenating with "" turns the number into text; passing an int directly to setText
            // would be read as a resource id.
            linkSpeedText.setText("" + network.linkSpeed);
            ipAddressText.setText(network.getIpAddress());
            wifiBars.setNrWifiSignalBars(network.getSignalBars());
            // Forces the bars view to redraw with the new count.
            wifiBars.invalidate();
        }
    }

    public void onStart() {
        // Incremented before super.onStart; onStop decrements it after super.onStop, so the two
        // calls stay paired.
        ++ActivityCounter.count;
        super.onStart();

        DataConnectionState.addListener(scanListener);
    }

    public void onStop() {

        DataConnectionState.removeListener(scanListener);

        // Done in onStop because stopReceiving swallows the exception unregisterReceiver throws
        // when the receiver is not registered.
        stopReceiving(this);
        super.onStop();

        --ActivityCounter.count;


        DelayedTask wifiScanTurnOff = new DelayedTask(this);

        // Runs the task one second after the activity stops, on the looper of the thread calling
        // onStop.
        new Handler().postDelayed(wifiScanTurnOff, 1000L);
    }

    private void stopReceiving(Context mainActivity) {
        try {
            mainActivity.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, closes the screen.
        finish();
        return true;
    }

    // Shows the supplicant state and stops listening once the connection is completed.
    static void handleWifiStateChange(WifiConnect connect, Intent intent) {
        if (intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")) {
            SupplicantState newState = (SupplicantState) intent.getParcelableExtra("newState");
            // Shows the state as its enum name, for example "SCANNING", until COMPLETED replaces
            // it with "Connected".
            connect.strengthText.setText(String.valueOf(newState));
            if (newState == SupplicantState.COMPLETED) {
                connect.strengthText.setText("Connected");
                // Stops further broadcasts from changing the text once the connection is complete.
                connect.stopReceiving(connect);
            }
        } else if (!intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE");
        }
    }
}
