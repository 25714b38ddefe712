/*
 * Base for the app's Robolectric tests: start() runs SplashActivity, lets its work and delay pass,
 * then builds MainActivity from the intent the splash started, keeping the controller and activity
 * in fields. AsyncTask work is queued on a paused executor and runs only when settle() drains it
 * together with the main looper, so tests decide when background jobs happen. Network addresses
 * point at a local AppServer serving stubs/server, and after each test the app's singletons are
 * cleared and the server stopped. The other helpers find the convert tab's child fragments by tag
 * and tap, read or type into them.
 */
package com.jalrera.MetricConversion;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;
import com.jalrera.MetricConversion.db.DbType;
import com.jalrera.MetricConversion.db.DbUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.AppServer;

import java.io.File;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs the app as a user starts it: SplashActivity with the device's Play services present, its
 * background init, the 1 s delay, then MainActivity. Background tasks run when settle() is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class)
public abstract class AppTestBase {
    /**
     * Holds AsyncTask work until settle() runs it; it is shut down after each test so queued tasks
     * do not carry over.
     */
    protected PausedExecutorService FBackground;
    protected AppServer FServer;
    protected ActivityController<MainActivity> FController;

    // Background tasks run on demand, and the app's server is the replacement in stubs/server
    @Before
    public void setUpHost() throws Exception {
        FBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(FBackground);
        FServer = new AppServer(new File("stubs/server"), 0);
        // The app's static addresses are pointed at the local server here, in @Before, so they are
        // set before any test starts the app.
        MainActivity.CURRENCY_URL = FServer.url(AppServer.CURRENCY_PATH);
        MainActivity.APP_VERSIONS_URL = FServer.url(AppServer.APP_VERSIONS_PATH);
        MainActivity.ABOUT_URL = AboutFragment.ABOUT_URL = FServer.url(AppServer.ABOUT_PATH);
    }

    // The device is on Wi-Fi, which the default settings allow (Robolectric's own network is mobile)
    protected void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network made the active one for the app's connectivity checks.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // The app's singletons outlive a test's application; the next test's application makes new ones.
    @After
    public void resetSingletons() throws Exception {
        // Sets the private static FInstance of Config, NetworkDetect and AppAnalytics to null by
        // reflection; if a class lacks that field, the reflection call throws here.
        for (Class<?> c : new Class<?>[] {com.jalrera.MetricConversion.Config.class, NetworkDetect.class, AppAnalytics.class}) {
            Field field = c.getDeclaredField("FInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // shutdownNow drops tasks still queued, then the server is stopped.
        FBackground.shutdownNow();
        FServer.stop();
    }

    // Runs background tasks and main-looper work until neither has any left
    protected void settle() {
        // Main-looper work can queue background tasks whose results post back to the looper, so
        // the two run in turn; the looper is idled at least once even when nothing is queued, and
        // the loop ends on the first pass where runAll ran no task.
        do {
            shadowOf(getMainLooper()).idle();
        } while (FBackground.runAll() > 0);
    }

    protected SplashActivity startSplash() {
        // setup takes the splash through create, start and resume; settle then runs its background
        // init.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        // Moves the looper clock on by 1000 ms so the splash's delayed start of MainActivity runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    protected MainActivity start() {
        // MainActivity is built from the splash's own intent, so whatever extras the splash set
        // reach it.
        Intent next = shadowOf(startSplash()).getNextStartedActivity();
        // The controller is kept so tests can pause and resume the activity later.
        FController = Robolectric.buildActivity(MainActivity.class, next).setup();
        FMain = FController.get();
        settle();
        return FMain;
    }

    protected MainActivity FMain;

    protected Fragment tabFragment(int index) {
        // Reads a tab's fragment from the pager adapter without switching tabs.
        return ((TabPagerAdapter) ((ViewPagerNoScroll) FMain.findViewById(R.id.tab_pager)).getAdapter()).getFragment(index);
    }

    // Taps a tab, as the user does, and returns its fragment
    protected Fragment selectTab(int index) {
        ((TabLayout) FMain.findViewById(R.id.tab_layout)).getTabAt(index).view.performClick();
        settle();
        return tabFragment(index);
    }

    protected ConvertFragment convert() {
        return (ConvertFragment) tabFragment(0);
    }

    // Changes a setting in the preferences file that Config reads
    protected void setting(String key, boolean value) {
        // Writes to the package's default preferences file in private mode; commit is synchronous,
        // so the next read already sees the value.
        FMain.getSharedPreferences(FMain.getPackageName() + "_preferences", 0).edit().putBoolean(key, value).commit();
    }

    protected Fragment child(String tag) {
        return convert().getChildFragmentManager().findFragmentByTag(tag);
    }

    protected ListView list(String tag) {
        return ((ListFragment) child(tag)).getListView();
    }

    /**
     * Clicks the row whose name equals the given one exactly, then settles; rows are DbUnit items
     * in unit lists and DbType items otherwise, and a name not found fails the test with the
     * list's tag.
     */
    protected void tap(String tag, String unitName) {
        ListView list = list(tag);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof DbUnit ? ((DbUnit) item).unitName : ((DbType) item).typeName;
            if (name.equals(unitName)) {
                shadowOf(list).performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError(unitName + " not listed in " + tag);
    }

    protected void pick(String type, String from, String to) {
        tap("types_fragment", type);
        tap("fromunits_fragment", from);
        tap("tounits_fragment", to);
    }

    protected String text(int id) {
        // The app shows a no-break space between number and unit, turned back into a plain space
        // so expected strings can use ordinary spaces.
        return ((TextView) child("conversion_fragment").getView().findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    protected View view(int id) {
        return child("conversion_fragment").getView().findViewById(id);
    }

    // Presses keys on whichever keypad is showing
    protected void keys(int... ids) {
        for (int id : ids) {
            // Uses the plain keypad when it is visible and otherwise the one with a sign key,
            // settling after each key so every press is handled before the next.
            View keypad = convert().getView().findViewById(R.id.keypad).getVisibility() == View.VISIBLE
                    ? convert().getView().findViewById(R.id.keypad) : convert().getView().findViewById(R.id.keypad_with_sign);
            keypad.findViewById(id).performClick();
            settle();
        }
    }
}
