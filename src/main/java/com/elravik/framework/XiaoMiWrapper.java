/*
 * Lazily created singleton holding the Xiaomi SDK state shared with the payment plugin: init flag,
 * login flag, user id, session id and pay mode. initSDK reads the app id, key and pay mode from a
 * parameter table and calls MiCommplatform.Init once. userLogin runs the SDK login, stores uid and
 * session on success, then getAccessToken exchanges them with the server through UserWrapper. Only
 * an "ok" server response marks the user logged in and reports success to the ILoginCallback.
 * initSDK must run before getAccessToken, because it sets the context that getAccessToken sends
 * with the request.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class XiaoMiWrapper {
    private static final String LOG_TAG = "XiaoMiWrapper";

    private static final String SDK_VERSION = "1.5.2";
    /**
     * Combines the plugin and SDK versions with an underscore, for example a plugin version
     * followed by "_" and SDK_VERSION.
     */
    private static final String PLUGIN_VERSION = "2.1.8" + "_" + SDK_VERSION;
    private static final String PLUGIN_ID = "3";
    private static final String CHANNEL = "xiaomi";

    /**
     * Created on the first getInstance call and reused afterwards, so all state below is shared by
     * every caller.
     */
    private static XiaoMiWrapper mInstance = null;

    private Context mContext = null;

    /**
     * Set true only after the server accepts the access token, not when the SDK login itself
     * succeeds.
     */
    private boolean sIsLogined = false;
    private boolean sIsInited = false;
    /**
     * Holds the SDK uid after login and is then replaced by the server's uid once the access token
     * succeeds.
     */
    private String sUid = "";
    private String sessionId = "";
    private String payMode = "";

    public static XiaoMiWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new XiaoMiWrapper();
        }
        return mInstance;
    }

    /**
     * SDK login success does not complete the login; it chains into getAccessToken, which decides
     * between onSuccessed and onFailed. Every failure code clears the login flag and passes a
     * fixed label with the code.
     */
    public void userLogin(Activity act, final ILoginCallback listener) {
        MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    case 0://login success
                        sUid = accountInfo.getUid();
                        sessionId = accountInfo.getSessionId();
                        getAccessToken(listener);
                        break;
                    case -12:
                        sIsLogined = false;
                        listener.onFailed(code, "MI_XIAOMI_PAYMENT_ERROR_CANCEL");
                        break;
                    case -102:
                        sIsLogined = false;
                        listener.onFailed(code, "MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL");
                        break;
                    case -18006:
                        sIsLogined = false;
                        listener.onFailed(code, "MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED");
                        break;
                    default:
                        sIsLogined = false;
                        listener.onFailed(code, "login fail");
                        break;
                }

            }
        });
    }

    public boolean isInited() {
        return sIsInited;
    }

    public boolean isLogined() {
        return sIsLogined;
    }

    public void setIsLogined(boolean isLogin) {
        sIsLogined = isLogin;
    }

    public String getUserID() {
        return sUid;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public void setDebugMode(boolean bDebug) {
        LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }

    protected void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * Runs only once: after success, later calls return true without reading new parameters.
     * payMode is stored before the credential check, so it is kept even when false is returned for
     * a missing id or key.
     */
    public boolean initSDK(Context context, Hashtable<String, String> initParams) {
        if (!sIsInited) {
            mContext = context;
            LogD("initParams: " + initParams.toString());
            String xiaoMiAppId = initParams.get("XiaoMiAppId");
            String xiaoMiAppKey = initParams.get("XiaoMiAppKey");
            payMode = initParams.get("XiaoMiPayMode");
            if (null == xiaoMiAppId || null == xiaoMiAppKey) {
                LogD("getDeveloperInfo error!");
                return false;
            }
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setCtx(context);
            appInfo.setAppId(xiaoMiAppId);
            appInfo.setAppKey(xiaoMiAppKey);
            MiCommplatform.Init(context, appInfo);
            sIsInited = true;
        }
        return true;
    }

    /**
     * Sends plugin id, channel, uid and session to the server; on an "ok" status it sets the login
     * flag, takes the uid from the "common" object and passes the "ext" string to onSuccessed.
     * Other statuses, parse errors and transport errors clear the flag and report -102.
     */
    public void getAccessToken(ILoginCallback listener) {
        Hashtable<String, String> accessTokenInfo = new Hashtable<String, String>();
        accessTokenInfo.put("plugin_id", getPluginId());
        accessTokenInfo.put("channel", CHANNEL);
        accessTokenInfo.put("uid", sUid);
        accessTokenInfo.put("session", sessionId);
        // 日志中不输出会话凭据
        Hashtable<String, String> logInfo = new Hashtable<String, String>(accessTokenInfo);
        logInfo.remove("session");
        LogD("getAccessTokenParams:" + logInfo.toString());
        UserWrapper.getAccessToken(mContext, accessTokenInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String msg) {
                LogD("getAccessToken response:" + msg);
                try {
                    JSONObject jsonObj = new JSONObject(msg);
                    String status = jsonObj.optString("status");
                    if (null != status && status.equals("ok")) {
                        sIsLogined = true;
                        // getJSONObject throws when "common" is missing; the catch below then
                        // clears the login flag that was just set.
                        JSONObject commonJsonObj = jsonObj.getJSONObject("common");
                        sUid = commonJsonObj.optString("uid");
                        String extraData = jsonObj.optString("ext");
                        if (extraData == null) {
                            extraData = "";
                        }
                        listener.onSuccessed(0, extraData);
                    } else {
                        sIsLogined = false;
                        String errorCode = jsonObj.optString("error_no");
                        String error = jsonObj.optString("error");
                        listener.onFailed(-102, "error_no=" + errorCode + "error=" + error);
                    }
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    sIsLogined = false;
                    listener.onFailed(-102, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                sIsLogined = false;
                listener.onFailed(-102, "getAccessToken onError");
            }
        });
    }

    /**
     * Empty until initSDK runs, and null if the init parameters had no XiaoMiPayMode entry.
     */
    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String sPayMode) {
        this.payMode = sPayMode;
    }
}
