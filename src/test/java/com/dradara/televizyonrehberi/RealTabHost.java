package com.dradara.televizyonrehberi;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and adds no tab views, so the main
 * screen would show no tabs. These shadows implement nothing: TabHost and its TabSpec run their
 * real code. robolectric.properties registers them.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
