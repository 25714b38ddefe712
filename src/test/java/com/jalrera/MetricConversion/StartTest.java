/*
 * Checks what start-up leaves behind: four tabs, a types list with the ten installed types in
 * order, and the locale tag kept in Config. It also checks that recreating SplashActivity while it
 * runs still starts MainActivity only once.
 */
package com.jalrera.MetricConversion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;
import com.jalrera.MetricConversion.db.DbType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

public class StartTest extends AppTestBase {
    @Test
    public void splashBuildsTheDatabaseAndOpensTheTabsWithTheTypes() {
        MainActivity main = start();

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Convert", tabs.getTabAt(0).getText().toString());
        assertEquals("About", tabs.getTabAt(3).getText().toString());

        ListView types = ((ListFragment) convert().getChildFragmentManager().findFragmentByTag("types_fragment")).getListView();
        assertEquals(10, types.getAdapter().getCount());
        assertEquals("Temperature", ((DbType) types.getAdapter().getItem(0)).typeName);
        assertEquals("Power", ((DbType) types.getAdapter().getItem(9)).typeName);
        // The tag of the locale the batch was installed for is stored
        assertEquals("en-US", com.jalrera.MetricConversion.Config.getInstance().getLangTag());
    }

    @Test
    public void turningTheDeviceDuringTheSplashOpensTheTabsOnce() {
        org.robolectric.android.controller.ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        splash.recreate();
        settle();
        // Runs the splash's delayed work, which is what starts MainActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each start it returns, so null here means there was only
        // one start.
        assertNull(application.getNextStartedActivity());
    }
}
