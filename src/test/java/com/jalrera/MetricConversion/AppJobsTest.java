/*
 * Robolectric tests that run the whole app through AppTestBase's start, settle and setting helpers
 * and check its side jobs: the about page, the settings screen, the rate-app reminder, a language
 * change, clearing an old install, analytics and the network rules. Analytics is observed only
 * through log lines under the tag Analytics, gathered by hits(). A test tells whether an event was
 * sent by comparing how many lines there are before and after. Settings reach the app through the
 * preferences file that Config reads, and each test gets fresh singletons because AppTestBase
 * clears them afterwards.
 */
package com.jalrera.MetricConversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceActivity;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProviders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// About page, settings, rate-app reminder, language change, migration and analytics
public class AppJobsTest extends AppTestBase {

    /**
     * The app's own Config singleton, fetched on each call because AppTestBase clears it after
     * every test.
     */
    private com.jalrera.MetricConversion.Config config() {
        return com.jalrera.MetricConversion.Config.getInstance();
    }

    /**
     * Collects every message logged under the Analytics tag, oldest first, so the last element is
     * the newest event.
     */
    private List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            hits.add(item.msg);
        return hits;
    }

    @Test
    public void aboutPageOnlineOrBundledAndBackWalksItsHistory() throws Exception {
        start();   // no allowed network: the bundled page
        selectTab(3);
        WebView web = FMain.findViewById(R.id.webview);
        // With only Robolectric's mobile network, which the default settings refuse, the about tab
        // at index 3 loads the static address.
        assertEquals(AboutFragment.ABOUT_URL_STATIC, shadowOf(web).getLastLoadedUrl());
        // Reads the bundled asset itself to check that the fallback holds the app's page.
        String page = new String(FMain.getAssets().open("about.htm").readAllBytes(), "UTF-8");
        assertTrue(page.contains("<h1>Metric Conversions</h1>"));

        // Going through pause and resume with Wi-Fi now active makes the about page load again,
        // this time from the local server; settle runs whatever the resume queued.
        FController.pause();
        wifi();
        FController.resume();
        settle();
        assertEquals(AboutFragment.ABOUT_URL, shadowOf(web).getLastLoadedUrl());
        // The shadow reports history only when told to; with it, a back press goes one step back
        // in the page, counted as exactly one goBack.
        shadowOf(web).setCanGoBack(true);
        FMain.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // A mail link on a device with no mail app leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A request built by a dynamic proxy that answers every call with the same mailto Uri, so
        // getUrl gives the mail link.
        WebResourceRequest mail = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("mailto:help@unitsapp.example"));
        // checkActivities(true) makes starting an activity with no handler fail, yet the client
        // still reports the link as handled, so the WebView does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mail));
    }

    /**
     * Drives the real SettingsActivity from the menu and flips preferences by clicking list rows;
     * the row positions 0, 4 and 5 used below depend on the six-row order checked here.
     */
    @Test
    public void settingsScreenChangesWhatTheAppDoes() {
        wifi();
        start();
        shadowOf(FMain).clickMenuItem(R.id.settings);
        Intent next = shadowOf(FMain).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ListView list = settings.getListView();
        assertEquals(6, list.getAdapter().getCount());
        // On Wi-Fi with default settings currency fetching is allowed; once Wi-Fi is switched off
        // the only network left is refused, so fetching is too.
        assertTrue(FMain.fetchCurrencies());
        shadowOf(list).performItemClick(0);   // Wi-Fi off
        assertFalse(config().getAllowWiFi());
        assertFalse(FMain.fetchCurrencies());
        shadowOf(list).performItemClick(5);   // ask before leaving
        assertTrue(config().getAllowConfirmLeaveBackButton());
        shadowOf(list).performItemClick(4);   // analytics off
        // With analytics off, a full pick of type and units adds no log line, so the count stays
        // the same.
        int before = hits().size();
        pick("Time", "hour", "minute");
        assertEquals(before, hits().size());
    }

    @Test
    public void rateAppReminderAfterTenConversions() {
        wifi();
        start();
        pick("Pressure", "bar", "pascal");
        View panel = view(R.id.rate_app_layout);
        // The panel must stay hidden before each of the ten convert presses and appear only after
        // the tenth.
        for (int i = 0; i < 10; i++) {
            assertEquals(View.GONE, panel.getVisibility());
            // Focusing the first field brings up the keypad, whose convert key is found inside the
            // convert tab's view.
            view(R.id.arg1).requestFocus();
            convert().getView().findViewById(R.id.keypad).findViewById(R.id.button_convert).performClick();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Later hides the panel and restarts the count at zero.
        view(R.id.rate_app_later_button).performClick();
        assertEquals(0, config().getRateAppRunCount());
        assertEquals(View.GONE, panel.getVisibility());

        // Setting the count back to ten and writing it through updateFile lets a single
        // conversion, called directly on the conversion fragment, show the panel again.
        config().setRateAppRunCount(10);
        config().updateFile();
        ((StandardConversionFragment) child("conversion_fragment")).onKeypadConvert();
        // Now opens the store page for the app's package and marks the app rated, after which the
        // reminder is no longer offered.
        view(R.id.rate_app_now_button).performClick();
        assertEquals("market://details?id=com.jalrera.MetricConversion",
                shadowOf(FMain).getNextStartedActivity().getData().toString());
        assertEquals(com.jalrera.MetricConversion.Config.RateAppStatus.RateApp_Rated, config().getRateAppStatus());
        assertFalse(FMain.canRateApp());

        // Resetting to not yet rated offers the reminder again, and never withdraws it.
        config().setRateAppStatus(com.jalrera.MetricConversion.Config.RateAppStatus.RateApp_NotYetRated);
        config().updateFile();
        assertTrue(FMain.canRateApp());
        FMain.rateAppNever();
        assertFalse(FMain.canRateApp());
    }

    @Test
    public void newLanguageReinstallsTheBatchAndStoresItsTag() throws Exception {
        start();
        DataController data = ViewModelProviders.of(FMain).get(DataModel.class).getDataController();
        // Unit number 77 in type 2 belongs to no installed batch, so the history row saved here is
        // an orphan.
        data.saveConversionHistoryTransaction(2, 77, 1);   // a unit no batch has
        Locale locale = Locale.getDefault();
        // The splash runs under the French default locale; finally puts the old locale back so
        // later tests keep their language.
        try {
            Locale.setDefault(Locale.FRANCE);
            startSplash();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("fr-FR", config().getLangTag());
        assertEquals(0, data.getConversionHistory().size());   // the batch install dropped the orphan
    }

    @Test
    public void oldInstallFilesAreRemovedAndItsHistoryCarriedOver() throws Exception {
        // Lays out an old install: four leftover files to be removed, one unrelated file to keep,
        // and an old metric.sqlite with two history rows.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String name : new String[] {"1.json", "languages.json", "swap.png", "metricsync.sqlite", "notes.txt"})
            new File(files, name).createNewFile();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(files, "metric.sqlite"), null);
        old.execSQL("CREATE TABLE ConversionHistory (historyId INTEGER PRIMARY KEY, typeNum INTEGER, fromUnitNum INTEGER, toUnitNum INTEGER, dateTime INTEGER)");
        // Row (5, 5, 1) is carried over, while row (2, 77, 1) names a unit no batch has.
        old.execSQL("INSERT INTO ConversionHistory (typeNum, fromUnitNum, toUnitNum, dateTime) VALUES (5, 5, 1, 100), (2, 77, 1, 200)");
        old.close();

        start();
        // After start every listed file, the old database included, is gone, while notes.txt is
        // left alone.
        for (String name : new String[] {"1.json", "languages.json", "swap.png", "metricsync.sqlite", "metric.sqlite"})
            assertFalse(name, new File(files, name).exists());
        assertTrue(new File(files, "notes.txt").exists());
        selectTab(1);
        ListView history = ((ListFragment) tabFragment(1)).getListView();
        // Only the first old row survives, shown as pound to kilogram.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("pound to kilogram", ((HistoryFragment.ConversionHistoryListItem) history.getAdapter().getItem(0)).itemText);
    }

    @Test
    public void analyticsEventsAndCrashesUnlessSwitchedOff() {
        start();
        // The first event after start is the start action in the app_flow category.
        assertTrue(hits().get(0).contains("ea=start") && hits().get(0).contains("ec=app_flow"));
        pick("Angles", "revolution", "degree");
        // Picking Angles, revolution to degree, converts the default value, so the event reads
        // default with the label type:from:to, here 13:6:1.
        assertTrue(hits().get(hits().size() - 1).contains("ea=default, ec=conversion, el=13:6:1"));

        List<Throwable> passedOn = new ArrayList<>();
        // The test's own handler records each exception that reaches it, so it can show that the
        // app's handler passes crashes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        RuntimeEnvironment.getApplication().onCreate();   // the app puts its handler in front again
        // An uncaught exception is logged with its class and exf=1, then handed to the earlier
        // handler exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        assertTrue(hits().get(hits().size() - 1).contains("exd=class java.lang.IllegalStateException, exf=1"));
        assertEquals(1, passedOn.size());

        // With analytics switched off in the preferences, neither exceptions nor events add a log
        // line.
        setting(com.jalrera.MetricConversion.Config.CONFIG_ALLOWANALYTICS, false);
        int before = hits().size();
        AppAnalytics.getInstance().sendException("x", true);
        AppAnalytics.getInstance().sendEvent("a", "b", "c");
        assertEquals(before, hits().size());
    }

    /**
     * Makes a connected network of the given type and roaming state the active one, then asks
     * NetworkDetect with the four allow flags; enabled receives the call's verdict on whether the
     * network was blocked.
     */
    private boolean allowed(int type, boolean roaming, boolean wifi, boolean mobile, boolean metered,
                            boolean allowRoaming, BooleanWrapper enabled) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        shadowOf(NetworkDetect.getInstance().getConnectivityManager()).setActiveNetworkInfo(info);
        NetworkDetect.NetworkSettings settings = new NetworkDetect.NetworkSettings();
        settings.FAllowWiFi = wifi;
        settings.FAllowMobile = mobile;
        settings.FAllowMetered = metered;
        settings.FAllowRoaming = allowRoaming;
        return NetworkDetect.getInstance().isNetworkConnected(settings, enabled);
    }

    @Test
    public void networkSettingsRules() {
        BooleanWrapper enabled = new BooleanWrapper();
        // Each call below passes type, roaming, then allow Wi-Fi, mobile, metered and roaming.
        int mobile = ConnectivityManager.TYPE_MOBILE, wifi = ConnectivityManager.TYPE_WIFI;
        // Robolectric counts a mobile network as metered
        assertFalse(allowed(mobile, false, true, false, true, true, enabled));
        // Mobile with mobile disallowed is refused, and enabled.n is false, marking the network as
        // blocked by the settings.
        assertFalse(enabled.n);
        // Mobile allowed but metered not is still refused, since this mobile network is metered;
        // allowing metered too lets it through.
        assertFalse(allowed(mobile, false, false, true, false, false, enabled));
        assertTrue(allowed(mobile, false, false, true, true, false, enabled));
        // Roaming on Wi-Fi needs roaming allowed.
        assertFalse(allowed(wifi, true, true, false, false, false, enabled));
        assertTrue(allowed(wifi, true, true, false, false, true, enabled));
        // Ethernet passes with every allow flag off.
        assertTrue(allowed(ConnectivityManager.TYPE_ETHERNET, false, false, false, false, false, enabled));
        shadowOf(NetworkDetect.getInstance().getConnectivityManager()).setActiveNetworkInfo(null);
        // With no active network the check fails, even with default settings.
        assertFalse(NetworkDetect.getInstance().isNetworkConnected(new NetworkDetect.NetworkSettings(), enabled));
        assertTrue(enabled.n);   // no network at all is not a blocked one
    }
}
