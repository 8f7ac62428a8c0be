/*
 * Checks start-up and tab navigation with Robolectric. The launcher activity declared in the
 * manifest is resolved and must be SplashActivity, which after a wait starts MainTabActivity and
 * finishes itself, unless back was pressed first. The other tests use the main window provided by
 * AppTest to check its three titled tabs and the colour that marks the selected one. They also
 * check that each tab keeps its own stack of screens, while a recreated window starts again from
 * its first screens.
 */
package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1 and J2: the launcher activity of the manifest, its wait, and the three tabs. */
public class StartTest extends AppTest {

    @Test
    public void splashStartsMainWindowAfterItsWait() throws Exception {
        // setPackage limits the lookup to this app, so the manifest's own launcher entry is the
        // one found.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(start).setup().get();
        assertEquals(SplashActivity.class, splash.getClass());

        Intent next = null;
        // The splash waits on its own, so the test polls every 100 ms for up to 50 rounds, about 5
        // seconds, until an intent has been started.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The main window is built from that intent and opens on the info screen of the first tab.
        main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertTrue(top() instanceof InfoActivity);
    }

    @Test
    public void backDuringTheSplashWaitOpensNoMainWindow() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After back, 3500 ms pass and still no activity has been started.
        splash.onBackPressed();
        Thread.sleep(3500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void recreatedMainWindowStartsAgainFromItsTabs() {
        ActivityController<MainTabActivity> window = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = window.get();
        calculate("10000");
        // After a calculation, the recreated window shows tab b's first screen again rather than
        // any screen reached before.
        main = window.recreate().get();
        tab(1);
        assertTrue(top() instanceof BasisAngActivity);
    }

    @Test
    public void threeTabsEachKeepTheirOwnScreenStack() {
        TabWidget tabs = main.mTabHost.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Musterfirma", "Rechner", "Gespeichertes"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], title(i).getText().toString());
        }
        assertTrue(top() instanceof InfoActivity);
        // The selected tab's title has colour 0xFF55B4FF and the others 0xFF000000.
        assertEquals(0xFF55B4FF, title(0).getCurrentTextColor());

        tab(1);
        assertTrue(top() instanceof BasisAngActivity);
        assertEquals(0xFF000000, title(0).getCurrentTextColor());
        assertEquals(0xFF55B4FF, title(1).getCurrentTextColor());
        click(R.id.btBAngInfo);
        assertTrue(top() instanceof InfoBasisAngActivity);

        // Switching to tab c and back keeps tab b's help screen on top.
        tab(2);
        assertTrue(top() instanceof GespeichertActivity);
        tab(1);
        assertTrue(top() instanceof InfoBasisAngActivity);
    }

    /**
     * Reads the title view of a tab's indicator, whose text colour marks whether that tab is
     * selected.
     */
    private TextView title(int tab) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(tab).findViewById(android.R.id.title);
    }
}
