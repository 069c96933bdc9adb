package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IAPWrapper {
    private static final String LOG_TAG = "IAPWrapper";

    /**
     * The order request: a copy of productInfo plus the user id as "uid". Null when the user id is
     * empty or Product_Id, Product_Price or Product_Count is missing.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
        // Only presence is checked, so an empty price passes here and fails later in the purchase.
        if (null == userId || userId.isEmpty() || null == productInfo.get("Product_Id")
                || null == productInfo.get("Product_Price") || null == productInfo.get("Product_Count")) {
            return null;
        }
        // A copy, so adding uid leaves the caller's table unchanged; a uid already in productInfo
        // is overwritten.
        Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
        orderInfo.put("uid", userId);
        return orderInfo;
    }

    /**
     * Asks the game server for the order id of this purchase.
     */
    public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        // "PayOrderUrl" names the developer parameter that holds the server URL.
        Wrapper.sendGameServerRequest(context, "PayOrderUrl", orderInfo, listener);
    }

    /**
     * Hands a pay result to the game's native side on the GL thread.
     */
    public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
        // The runnable reads these copies later, on the GL thread.
        final String className = obj.getClass().getName();
        final int curRet = ret;
        final String curMsg = msg;
        PluginHelper.LogD(LOG_TAG, "onPayResult " + className + " ret:" + ret + " msg:" + msg);
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, not the caller's thread.
                nativeOnPayResult(className, curRet, curMsg);
            }
        });
    }

    /**
     * Implemented in native code; receives the plugin's class name, the result code and message.
     */
    static native void nativeOnPayResult(String className, int ret, String msg);
}
