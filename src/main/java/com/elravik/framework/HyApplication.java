/*
 * Initializes the Xiaomi game SDK when the application process starts: after the base onCreate it
 * builds a MiAppInfo from the two constant credentials and passes it to MiCommplatform.Init.
 */
package com.elravik.framework;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class HyApplication extends Application {
    private static final String APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(APP_ID);
        appInfo.setAppKey(APP_KEY);
        MiCommplatform.Init(this, appInfo);

    }
}
