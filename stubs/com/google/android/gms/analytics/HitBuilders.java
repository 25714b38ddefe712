// Stand-in for the analytics service's SDK: builders that turn an event or an exception into the
// hit's fields.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> FHit = new TreeMap<>();

        public EventBuilder() { FHit.put("t", "event"); }

        public EventBuilder setCategory(String category) { FHit.put("ec", category); return this; }

        public EventBuilder setAction(String action) { FHit.put("ea", action); return this; }

        public EventBuilder setLabel(String label) { FHit.put("el", label); return this; }

        public Map<String, String> build() { return new TreeMap<>(FHit); }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> FHit = new TreeMap<>();

        public ExceptionBuilder() { FHit.put("t", "exception"); }

        public ExceptionBuilder setDescription(String description) { FHit.put("exd", description); return this; }

        public ExceptionBuilder setFatal(boolean fatal) { FHit.put("exf", fatal ? "1" : "0"); return this; }

        public Map<String, String> build() { return new TreeMap<>(FHit); }
    }
}
