package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): it keeps the running
 * activity, and the UI thread stands for the engine's GL thread.
 */
public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    /**
     * Cocos2d-x queues this to its GL thread.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /**
     * Queues the task; tasks run one after another in the order they came.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
