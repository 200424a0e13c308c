package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltalix.raltatia.activities.SpeedMapActivity;
import com.veltalix.raltatia.customwidgets.CustomSharingList;
import com.veltalix.raltatia.library.ExceptionDialog;
import com.veltalix.raltatia.library.Tab_NetworkRankOverlayAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeafScreensTest {

    /** The plain screens open from their intents, as declared in the manifest, and show their layout. */
    @Test
    public void plainScreensOpenFromTheirIntents() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SpeedMapActivity.class,
                ExceptionDialog.class, Tab_NetworkRankOverlayAct.class)) {
            Intent i = new Intent(c, screen);
            assertNotNull(screen.getName(), c.getPackageManager().resolveActivity(i, 0));
            Activity a = Robolectric.buildActivity(screen, i).setup().get();
            assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        }
        for (String receiver : new String[] {"BGSpeedTestReceiver", "BGSpeedTestReceiverF2"}) {
            c.getPackageManager().getReceiverInfo(new ComponentName(c, "com.veltalix.raltatia.library." + receiver), 0);
        }
    }

    /** The sharing list shows each app that takes a text share and hands the share on with that app's text. */
    @Test
    public void sharingListForwardsTheTextForThePickedApp() {
        Context c = RuntimeEnvironment.getApplication();
        ComponentName mms = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        ComponentName other = new ComponentName("org.example.notes", "org.example.notes.Share");
        for (ComponentName n : new ComponentName[] {mms, other}) {
            shadowOf(c.getPackageManager()).addActivityIfNotPresent(n);
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            try { f.addDataType("text/plain"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
            shadowOf(c.getPackageManager()).addIntentFilterForActivity(n, f);
        }
        CustomSharingList.setImageFile(null);
        CustomSharingList.setSubject("My signal");
        CustomSharingList.setMmsText("sms text");
        CustomSharingList.setDefaultText("default text");
        for (ComponentName n : new ComponentName[] {mms, other}) {
            CustomSharingList list = Robolectric.buildActivity(CustomSharingList.class).setup().get();
            ListView lv = list.getListView();
            lv.measure(0, 0); lv.layout(0, 0, 480, 800);
            int pos = -1;
            for (int p = 0; p < lv.getAdapter().getCount(); p++) {
                if (((android.content.pm.ResolveInfo) lv.getAdapter().getItem(p)).activityInfo.name.equals(n.getClassName())) pos = p;
            }
            assertTrue(pos >= 0);
            assertNotNull(((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.label)).getText());
            lv.performItemClick(null, pos, pos);
            Intent sent = shadowOf(list).getNextStartedActivity();
            assertEquals(n, sent.getComponent());
            assertEquals("text/plain", sent.getType());
            assertEquals("My signal", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(n == mms ? "sms text" : "default text", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(list.isFinishing());
        }
    }
}
