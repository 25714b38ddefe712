// Stand-in for the analytics service's SDK (not served by the registries here): one instance per
// process that keeps the opt-out flag and makes trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics FInstance = null;
    private boolean FAppOptOut = false;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (FInstance == null) FInstance = new GoogleAnalytics();
        return FInstance;
    }

    public void setAppOptOut(boolean optOut) { FAppOptOut = optOut; }

    public boolean getAppOptOut() { return FAppOptOut; }

    public Tracker newTracker(String trackingId) { return new Tracker(this, trackingId); }
}
