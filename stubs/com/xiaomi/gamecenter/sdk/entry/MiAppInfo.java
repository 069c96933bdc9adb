package com.xiaomi.gamecenter.sdk.entry;

import android.content.Context;

/**
 * Stand-in for the Mi game SDK's app registration.
 */
public class MiAppInfo {
    private Context mCtx;
    private String mAppId;
    private String mAppKey;

    public void setCtx(Context ctx) {
        mCtx = ctx;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
}
