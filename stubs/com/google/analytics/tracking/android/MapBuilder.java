// Stand-in for MapBuilder of Google Analytics v3 (com.google.analytics.tracking.android), which
// no registry serves. Written from this app's callers (createEvent(...).build()).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a hit as the parameter map the measurement protocol names (&t, &ec, &ea, &el, &ev),
 * the form the app's play-services Tracker.send also takes. Null parts are left out.
 */
public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    private void put(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
