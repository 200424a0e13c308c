package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.veltalix.raltatia.library.AlvManuallySelectLocation;
import com.veltalix.raltatia.library.LocationHelper;
import com.veltalix.raltatia.library.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.Collections;

/** Main's first tab, the overview, shows the signal, network and location the phone gives it. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    Context app;
    TelephonyManager phone;

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        MainSupport.resetStatics();
        LocationHelper.lastLocation = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperatorName("Testnet");
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewTabShowsTheSignalNetworkAndLocationItIsGiven() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Main main = Robolectric.buildActivity(Main.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertEquals(0, Main.tabHost.getCurrentTab());
        assertEquals("No signal", text(main, R.id.overview_dbm));

        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(
                        CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("-95 dBm", text(main, R.id.overview_dbm));
        assertEquals("29%", text(main, R.id.overview_percent));
        assertEquals("Testnet", text(main, R.id.overview_operator));
        assertEquals("LTE", text(main, R.id.overview_network_type));
        assertEquals("4G", text(main, R.id.overview_generation));
        // Main's location client hands its fix to the overview, which shows it on its next redraw.
        assertEquals("52.52000, 13.40500", text(main, R.id.overview_location));
        // ... and to the location picker: its marker, and Locate centres on the fix.
        AlvManuallySelectLocation picker = Robolectric.buildActivity(AlvManuallySelectLocation.class,
                new android.content.Intent(app, AlvManuallySelectLocation.class)).setup().get();
        picker.findViewById(R.id.my_location).performClick();
        assertEquals(1, ((com.google.android.maps.MapView) picker.findViewById(R.id.map)).getOverlays().size());

        // A change of network reaches the overview through the phone's service state.
        shadowOf(phone).setNetworkOperatorName("Othernet");
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(phone).setServiceState(new ServiceState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Othernet", text(main, R.id.overview_operator));
        assertEquals("EDGE", text(main, R.id.overview_network_type));
        assertEquals("2G", text(main, R.id.overview_generation));
    }

    /** The overview has the shared menu of the tabs; its About shows on Main. */
    @Test
    public void overviewHasTheSharedMenu() {
        Main main = Robolectric.buildActivity(Main.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int id : new int[] {R.id.help, R.id.info, R.id.rate, R.id.share, R.id.advanced_mode}) {
            assertNotNull(menu.findItem(id));
        }
        shadowOf(main).clickMenuItem(R.id.info);
        assertEquals(main.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
