package com.evdelix;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdelix.ui.activities.BaseNextToActivity;

import java.lang.ref.WeakReference;

/**
 * Lets go of memory the app can rebuild once its UI is in the background or memory runs low: the
 * images decoded in memory (they come back from the disk cache). The activity is held weakly, as
 * the callbacks are kept by the application.
 */
public class MemoryBoss implements ComponentCallbacks2 {

    private WeakReference<BaseNextToActivity> mActivity;
    private Context mAppContext;

    public MemoryBoss() {
    }

    public void setActivity(BaseNextToActivity activity) {
        mActivity = new WeakReference<BaseNextToActivity>(activity);
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onTrimMemory(int level) {
        // UI_HIDDEN and the levels above it mean the UI is no longer shown.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            releaseMemory();
        }
    }

    @Override
    public void onLowMemory() {
        releaseMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    private void releaseMemory() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        // Each BaseNextToActivity registers its own MemoryBoss and takes it off when destroyed;
        // one whose activity is already gone or finishing takes itself off here.
        BaseNextToActivity activity = mActivity != null ? mActivity.get() : null;
        if ((activity == null || activity.isFinishing()) && mAppContext != null) {
            mAppContext.unregisterComponentCallbacks(this);
        }
    }
}
