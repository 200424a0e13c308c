package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.Tab_SpeedTest;
import com.veltalix.raltatia.library.Tab_Stats;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;
import com.veltalix.raltatia.viewcontrollers.Tab_Report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On a tablet Main shows two panes, each switched by its button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class MainTabletTest {

    @Test
    public void splitPanesSwitchWithTheirButtons() {
        MainSupport.resetStatics();
        Context app = RuntimeEnvironment.getApplication();
        Main main = Robolectric.buildActivity(Main.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertNull("no tabs on a tablet", main.findViewById(android.R.id.tabs));
        assertTrue(left(main) instanceof Tab_Overview);
        assertTrue(right(main) instanceof Tab_SpeedTest);

        Button report = main.findViewById(R.id.go_to_report);
        Button stats = main.findViewById(R.id.go_to_stats);
        report.performClick();
        stats.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left(main) instanceof Tab_Report);
        assertTrue(right(main) instanceof Tab_Stats);
        assertEquals("Overview", report.getText().toString());
        assertEquals("Speed", stats.getText().toString());

        report.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left(main) instanceof Tab_Overview);
        assertEquals("Report", report.getText().toString());
    }

    private static Object left(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_left);
    }

    private static Object right(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_right);
    }
}
