package com.veltalix.raltatia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code under the tests (robolectric.properties names
 * them): Robolectric's own shadows keep the tabs in a list and never put their labels in the
 * TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
