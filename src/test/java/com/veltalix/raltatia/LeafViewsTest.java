package com.veltalix.raltatia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.veltalix.raltatia.goldstar.widget.DateTimeView;
import com.veltalix.raltatia.library.CustRadioButton;
import com.veltalix.raltatia.library.UnswipeableViewPager;
import com.veltalix.raltatia.ui.views.CustBarsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeafViewsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void radioButtonShowsItsLabelAndRingState() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.label, "Monthly").build();
        CustRadioButton rb = new CustRadioButton(activity, attrs);
        assertEquals("Monthly", ((TextView) rb.findViewById(R.id.text)).getText().toString());
        rb.setChecked(true);
        assertEquals(R.drawable.ring_on, org.robolectric.Shadows.shadowOf(rb.findViewById(R.id.rb).getBackground()).getCreatedFromResId());
        rb.setChecked(false);
        assertEquals(R.drawable.ring_off, org.robolectric.Shadows.shadowOf(rb.findViewById(R.id.rb).getBackground()).getCreatedFromResId());
    }

    /** The cell bars bitmap colours as many bars as the signal has; the rest stay grey. */
    @Test
    public void barsBitmapColoursTheSignalBars() {
        CustBarsView bars = new CustBarsView(activity, 170, 170, false, true);
        bars.setNrCellSignalBars(3);
        Bitmap b = bars.getBitmap();
        assertEquals(170, b.getWidth());
        int lit = b.getPixel(25, 150), unlit = b.getPixel(25 + Math.round(4 * 170 / 7f), 150);
        assertEquals(255, Color.alpha(lit));
        assertTrue(Color.green(lit) > Color.red(lit) + 40);
        assertTrue(Color.alpha(unlit) > 0 && Color.alpha(unlit) < 255);
        bars.setNrCellSignalBars(5);
        assertNotSame(b, bars.getBitmap());
    }

    /** Five Wi-Fi bars draw as the four arcs there are. */
    @Test
    public void wifiBarsBitmapTakesFiveBars() {
        CustBarsView bars = new CustBarsView(activity, 170, 170, true, true);
        bars.setNrWifiSignalBars(5);
        assertEquals(170, bars.getBitmap().getWidth());
    }

    /** Each view renders its own bitmap: a secured view shows its lock beside an open one. */
    @Test
    public void barsBitmapsAreEachViewsOwn() {
        CustBarsView open = new CustBarsView(activity, 170, 170, true, true);
        CustBarsView secured = new CustBarsView(activity, 170, 170, true, true);
        secured.setSecured(true);
        open.setNrWifiSignalBars(2);
        secured.setNrWifiSignalBars(2);
        assertFalse(open.getBitmap().sameAs(secured.getBitmap()));
    }

    @Test
    public void pagerTakesSwipesOnlyWhenAllowed() {
        UnswipeableViewPager pager = new UnswipeableViewPager(activity);
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onTouchEvent(down));
        pager.setSwipeable(true);
        pager.setAdapter(new android.support.v4.view.PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(android.view.View v, Object o) { return v == o; }
        });
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void dateTimeViewShowsToday() {
        DateTimeView dt = new DateTimeView(activity, Robolectric.buildAttributeSet().build());
        String shown = ((TextView) dt.findViewById(R.id.tv_dateTextView)).getText().toString();
        assertEquals(new SimpleDateFormat("d MMMM y").format(new Date()), shown.split("\n")[0]);
    }
}
