/*
 * Runs MainActivity's currency and app-version features against AppServer, reached through
 * AppTestBase's FServer. It checks the toasts, the times and version kept in Config, and the
 * converted answers. Each toast check reads the latest toast and then clears it, so null means no
 * toast since the previous check. The network is chosen per test with wifi() and setting(), and
 * the order of calls matters: the first test starts before Wi-Fi is on.
 */
package com.jalrera.MetricConversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProviders;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Currency rates and the new-version notice against the server replacement
public class ServerTest extends AppTestBase {

    /**
     * Clears after reading, so that the next call sees only a newer toast, or null.
     */
    private String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private com.jalrera.MetricConversion.Config config() {
        return com.jalrera.MetricConversion.Config.getInstance();
    }

    /**
     * Reads currency 146's stored rate; toPlainString writes it with no exponent.
     */
    private String usdRate() {
        return ViewModelProviders.of(FMain).get(DataModel.class).getDataController().getCurrency(146).rate.toPlainString();
    }

    @Test
    public void currencyRatesAreFetchedStoredAndConverted() {
        start();   // on Robolectric's mobile network, which the settings don't allow
        assertEquals(FMain.getString(R.string.currencies_network_disabled_error), toast());
        // Without an allowed network, no fetch happens, and the last-fetched time stays at zero.
        assertEquals(0, config().getCurrencyLastFetchedDateTime());

        wifi();
        tap("types_fragment", "Currency");
        assertEquals(FMain.getString(R.string.currencies_ready), toast());
        assertTrue(config().getCurrencyLastFetchedDateTime() > 0);
        // The stored main time must equal rates.txt's modified time in seconds, which AppServer
        // puts in the feed's timestamp.
        assertEquals(new java.io.File("stubs/server/rates.txt").lastModified() / 1000, config().getCurrencyMainDateTime());

        tap("fromunits_fragment", "US dollar");
        tap("tounits_fragment", "euro");
        assertNull(toast());   // fresh rates are not fetched again
        assertEquals("USD   1", text(R.id.question_text));
        assertEquals("EUR   0.92", text(R.id.answer_text));
        assertTrue(text(R.id.currency_info_text).startsWith("Last updated: "));
        view(R.id.arg).requestFocus();
        settle();
        // Typing 25 and converting gives 25 × 0.92 = 23.00, shown with two decimals.
        keys(R.id.button2, R.id.button5, R.id.button_convert);
        assertEquals("EUR   23.00", text(R.id.answer_text));

        FMain.onBackPressed();
        settle();
        tap("tounits_fragment", "bitcoin");
        // The second currency is shown with eight decimals.
        assertEquals("BTC   0.00001560", text(R.id.answer_text));

        long fetched = config().getCurrencyLastFetchedDateTime();
        view(R.id.refresh_button).performClick();
        settle();
        assertEquals(FMain.getString(R.string.currencies_ready), toast());
        // It may be equal, because the refresh can fall in the same second as the earlier fetch.
        assertTrue(config().getCurrencyLastFetchedDateTime() >= fetched);
    }

    @Test
    public void fetchFollowsExpiryResponsesAndSettings() {
        wifi();
        start();
        assertEquals(FMain.getString(R.string.currencies_ready), toast());
        long now = System.currentTimeMillis() / 1000;

        // Fresh rates: no fetch; older than 5 minutes: fetched again
        assertTrue(FMain.onCurrencySelected());
        assertNull(toast());
        // Setting the time to exactly now minus the expiry period is enough for the rates to count
        // as old.
        config().setCurrencyLastFetchedDateTime(now - MainActivity.CURRENCIES_EXPIRE_PERIOD_SECS);
        config().updateFile();
        assertTrue(FMain.onCurrencySelected());
        assertEquals(FMain.getString(R.string.currencies_old_fetching), toast());
        settle();
        assertEquals(FMain.getString(R.string.currencies_ready), toast());

        // A server error, or a page that isn't the feed, keeps the old rates
        config().setCurrencyLastFetchedDateTime(1);
        config().updateFile();
        // CURRENCY_URL is a static field, so it stays changed for the fetches after this.
        MainActivity.CURRENCY_URL = FServer.url("/util/missing.json");
        assertTrue(FMain.fetchCurrencies());
        settle();
        assertEquals(FMain.getString(R.string.currencies_error_try_later), toast());
        MainActivity.CURRENCY_URL = FServer.url(server.AppServer.ABOUT_PATH);
        FMain.fetchCurrencies();
        settle();
        assertEquals(FMain.getString(R.string.currencies_error_try_later), toast());
        assertEquals("1", usdRate());
        assertEquals(1, config().getCurrencyLastFetchedDateTime());
        // No answer at all
        FServer.stop();
        MainActivity.CURRENCY_URL = FServer.url(server.AppServer.CURRENCY_PATH);
        FMain.fetchCurrencies();
        settle();
        // With the server stopped, there is no response at all, which gives a different message
        // from a bad response.
        assertEquals(FMain.getString(R.string.currencies_error), toast());

        // Wi-Fi switched off in the settings: no fetch
        setting(com.jalrera.MetricConversion.Config.CONFIG_ALLOWWIFI, false);
        // With Wi-Fi disallowed, fetchCurrencies returns false and sends no request.
        assertFalse(FMain.fetchCurrencies());
        assertEquals(FMain.getString(R.string.currencies_network_disabled_error), toast());
    }

    @Test
    public void newVersionIsStoredAndNaggedOnResume() {
        wifi();
        start();
        assertEquals("0.2.1.0", config().getLatestAppVersion());
        // Each pause and resume checks the stored version; the second resume falls inside the nag
        // period, so it shows no toast.
        FController.pause().resume();
        assertEquals(FMain.getString(R.string.new_app_version), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        FController.pause().resume();
        assertNull(ShadowToast.getTextOfLatestToast());
        long period = MainActivity.LATEST_APP_VERSION_NAG_PERIOD_SECONDS;
        try {
            MainActivity.LATEST_APP_VERSION_NAG_PERIOD_SECONDS = 0;   // the nag period has passed
            FController.pause().resume();
            assertEquals(FMain.getString(R.string.new_app_version), ShadowToast.getTextOfLatestToast());
        } finally {
            // The period is a static field, so it is put back even if an assertion fails.
            MainActivity.LATEST_APP_VERSION_NAG_PERIOD_SECONDS = period;
        }
    }
}
