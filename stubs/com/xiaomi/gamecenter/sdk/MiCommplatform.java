package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * Stand-in for the Mi game SDK, a sign-in and billing service that is not rebuilt. Each Init
 * starts a fresh platform. Sign-in answers code 0 with an account that it makes; a purchase
 * answers unpaid (-18003). Only a test's own call sets another answer.
 */
public class MiCommplatform {
    private static final int PAY_UNPAID = -18003;
    private static final int PAY_BAD_ORDER = -18001;

    private static MiCommplatform sInstance = null;
    private static int sLastUid = 0;

    private final Context mContext;
    private int mLoginCode = 0;
    private int mPayCode = PAY_UNPAID;
    private MiBuyInfo mLastBuyInfo = null;

    private MiCommplatform(Context context) {
        mContext = context;
    }

    /**
     * appInfo is ignored here; the Mi SDK registers the app with the id and key it holds.
     */
    public static void Init(Context context, MiAppInfo appInfo) {
        sInstance = new MiCommplatform(context);
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (mLoginCode != 0) {
            listener.finishLoginProcess(mLoginCode, null);
        } else {
            listener.finishLoginProcess(0, new MiAccountInfo(String.valueOf(++sLastUid), UUID.randomUUID().toString()));
        }
    }

    /**
     * Returns non-zero, without calling back, for a purchase without an order id or with neither
     * an amount nor a product code.
     */
    public int miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) throws RemoteException {
        if (buyInfo.getCpOrderId() == null || (buyInfo.getAmount() <= 0 && buyInfo.getProductCode() == null)) {
            return PAY_BAD_ORDER;
        }
        mLastBuyInfo = buyInfo;
        listener.finishPayProcess(mPayCode);
        return 0;
    }

    /** For a test's own call: the code that sign-in answers from now on. */
    public void setLoginCode(int code) {
        mLoginCode = code;
    }

    /** For a test's own call: the code that a purchase answers from now on. */
    public void setPayCode(int code) {
        mPayCode = code;
    }

    /** For a test: the context that Init was given. */
    public Context getContext() {
        return mContext;
    }

    /** For a test: the last purchase that was billed. */
    public MiBuyInfo getLastBuyInfo() {
        return mLastBuyInfo;
    }
}
