// Stand-in for the analytics service's SDK: a hit is written to the log (tag "Analytics") with the
// tracker's app fields, unless the app opted out; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics FAnalytics;
    private final Map<String, String> FFields = new TreeMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        FAnalytics = analytics;
        FFields.put("tid", trackingId);
    }

    public void setAppName(String name) { FFields.put("an", name); }

    public void setAppVersion(String version) { FFields.put("av", version); }

    public void setAppId(String id) { FFields.put("cid", id); }

    public void send(Map<String, String> hit) {
        if (FAnalytics.getAppOptOut()) return;
        Map<String, String> fields = new TreeMap<>(FFields);
        fields.putAll(hit);
        Log.i("Analytics", fields.toString());
    }
}
