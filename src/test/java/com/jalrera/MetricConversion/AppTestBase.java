package com.jalrera.MetricConversion;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs the app as a user starts it: SplashActivity with the device's Play services present, its
 * background init, the 1 s delay, then MainActivity. Background tasks run when settle() is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class)
public abstract class AppTestBase {
    protected PausedExecutorService FBackground;

    @Before
    public void runTasksOnDemand() {
        FBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(FBackground);
    }

    // The app's singletons outlive a test's application; the next test's application makes new ones.
    @After
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {com.jalrera.MetricConversion.Config.class, NetworkDetect.class, AppAnalytics.class}) {
            Field field = c.getDeclaredField("FInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        FBackground.shutdownNow();
    }

    // Runs background tasks and main-looper work until neither has any left
    protected void settle() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (FBackground.runAll() > 0);
    }

    protected SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    protected MainActivity start() {
        Intent next = shadowOf(startSplash()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }
}
