/*
 * Registers empty shadows, so Robolectric adds no behaviour of its own to TabHost and TabSpec.
 */
package de.galvalio.pkr;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow is a legacy stand-in: it never puts tab indicators into the
 * TabWidget and calls the listener for any index. These empty shadows replace it (see
 * robolectric.properties), so the framework's real TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
