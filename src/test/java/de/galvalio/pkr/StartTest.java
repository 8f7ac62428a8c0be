package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1 and J2: the launcher activity of the manifest, its wait, and the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartsMainWindowAfterItsWait() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(start).setup().get();
        assertEquals(SplashActivity.class, splash.getClass());

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof InfoActivity);
    }

    @Test
    public void threeTabsEachKeepTheirOwnScreenStack() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabWidget tabs = main.mTabHost.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Musterfirma", "Rechner", "Gespeichertes"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertTrue(top(main) instanceof InfoActivity);
        assertEquals(0xFF55B4FF, title(main, 0).getCurrentTextColor());

        main.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof BasisAngActivity);
        assertEquals(0xFF000000, title(main, 0).getCurrentTextColor());
        main.findViewById(R.id.btBAngInfo).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof InfoBasisAngActivity);

        main.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof GespeichertActivity);
        main.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof InfoBasisAngActivity);
    }

    private static Object top(MainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static TextView title(MainTabActivity main, int tab) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(tab).findViewById(android.R.id.title);
    }
}
