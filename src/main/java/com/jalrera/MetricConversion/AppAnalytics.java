/*
 * Wraps one Google Analytics tracker for the app and sends events and exceptions only while the
 * user's analytics setting allows it. initInstance must run once, with a context and the Config,
 * before getInstance returns anything but null. Later initInstance calls return the first instance
 * and ignore their arguments. Before each send, the Config flag is read again; if it disagrees
 * with the library's opt-out state, both the library and the cached flag are updated, and then the
 * send is skipped or made.
 */
package com.jalrera.MetricConversion;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AppAnalytics {
    private GoogleAnalytics FAnalytics;
    private Tracker FTracker;
    private boolean FIsOptOut;
    private Config FConfig;

    private static AppAnalytics FInstance = null;


    private static final String ANALYTICS_ID = "UA-XXXXXXXXX-1";
    private static final String APP_NAME = "Metric Conversions";

    public static synchronized AppAnalytics initInstance(Context context, Config config, String appVersion, String appId) {

        if (null == AppAnalytics.FInstance) {
            // Passes the application context rather than the caller's context to the tracker
            // setup.
            AppAnalytics.FInstance = new AppAnalytics(context.getApplicationContext(), config, appVersion, appId);
        }
        return AppAnalytics.FInstance;

    }

    /**
     * Returns null until initInstance has run.
     */
    public static synchronized AppAnalytics getInstance() {
        return AppAnalytics.FInstance;
    }


    private AppAnalytics(Context context, Config config, String appVersion, String appId) {
        FAnalytics = GoogleAnalytics.getInstance(context);
        FConfig = config;
        // Opt-out is the inverse of the stored setting, which defaults to true, so tracking is on
        // until the user turns it off.
        FIsOptOut = !FConfig.getAllowAnalytics();
        FAnalytics.setAppOptOut(FIsOptOut);

        FTracker = FAnalytics.newTracker(ANALYTICS_ID);
        FTracker.setAppName(APP_NAME);
        FTracker.setAppVersion(appVersion);
        FTracker.setAppId(appId);
    }

    public void setOptOut(boolean isOptOut) {
        FIsOptOut = isOptOut;
        FAnalytics.setAppOptOut(FIsOptOut);
    }

    public void sendEvent(String category, String action, String label) {
        boolean doTracking;

        // Revalidate the Config each time, in case it has been changed without an app restart
        doTracking = FConfig.getAllowAnalytics();
        // The library's opt-out should equal !doTracking. For example, if the setting is now
        // false, doTracking is false and opt-out must be true, so a mismatch calls
        // setOptOut(true), and that also blocks the send below.
        if (FAnalytics.getAppOptOut() != !doTracking)
            setOptOut(!doTracking);

        // Send event to Google Analytics (unless opted out)
        if (!FIsOptOut)
            FTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
    }


    public void sendException(String description, boolean fatal) {
        boolean doTracking;

        // Revalidate the Config each time, in case it has been changed without an app restart
        doTracking = FConfig.getAllowAnalytics();
        // Same resync as in sendEvent, so an exception report also honours a setting changed since
        // start-up.
        if (FAnalytics.getAppOptOut() != !doTracking)
            setOptOut(!doTracking);

        // Send error to Google Analytics (unless opted out)
        if (!FIsOptOut) {
            FTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(fatal)
                    .build());
        }
    }
}
