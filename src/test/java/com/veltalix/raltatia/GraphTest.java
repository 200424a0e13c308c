package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;

import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.Tab_Graph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

/** The live graph, opened from Main (as the Stats tab's graph opens it), with Main paused behind it. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    TelephonyManager phone;
    Tab_Graph graph;

    @Before
    public void openGraph() {
        Context app = RuntimeEnvironment.getApplication();
        MainSupport.resetStatics();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        signal(-87);
        main.pause();
        graph = Robolectric.buildActivity(Tab_Graph.class, new Intent(main.get(), Tab_Graph.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopGraph() {
        graph.stopWorker();
    }

    void signal(int rsrp) {
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build());
    }

    float last() {
        synchronized (Tab_Graph.timeList) {
            return Tab_Graph.valueList.isEmpty() ? 0 : (Float) Tab_Graph.valueList.get(Tab_Graph.valueList.size() - 1);
        }
    }

    /** The signal goes from -87 to -108 dBm while the graph is in front: it records -108. */
    @Test
    public void graphFollowsTheLiveSignal() throws Exception {
        StatsTest.waitFor(() -> last() == -87f);
        signal(-108);
        StatsTest.waitFor(() -> last() == -108f);
    }

    /** The chart fills its view; the key spans the width under it. */
    @Test
    public void chartAndKeyFillTheirViews() {
        View chart = graph.findViewById(R.id.graph_view), key = graph.findViewById(R.id.graph_view_key);
        assertEquals(chart.getWidth(), Tab_Graph.mainChart.getWidth());
        assertEquals(chart.getHeight(), Tab_Graph.mainChart.getHeight());
        assertEquals(key.getWidth(), Tab_Graph.keyChart.getWidth());
        assertTrue(Tab_Graph.keyChart.getHeight() > 0);
    }
}
