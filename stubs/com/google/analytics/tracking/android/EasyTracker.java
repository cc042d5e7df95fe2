// Stand-in for EasyTracker of Google Analytics v3 (com.google.analytics.tracking.android), which
// no registry serves. Analytics is a remote service that is not rebuilt: hits are only logged.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The one tracker of the process; send accepts a hit built by MapBuilder and logs it.
 */
public class EasyTracker {
    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    /**
     * The context is ignored here, while EasyTracker reads the app's analytics settings through
     * it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void send(Map<String, String> hit) {
        Log.d("EasyTracker", "hit " + hit);
    }
}
