/*
 * Runs a Xiaomi in-app payment for a product table. The constructor queues SDK initialization on
 * the main thread. payForProduct checks initialization, network and input, logs in through
 * XiaoMiWrapper when needed, then asks the server for an order id through
 * IAPWrapper.getPayOrderId. On an "ok" response the order id and channel product id are stored in
 * fields, and addPayment validates the product, fills defaults and hands off to miUniPayOnline,
 * which builds a MiBuyInfo according to the wrapper's pay mode and calls miUniPay. Outcomes are
 * reported through payResult to IAPWrapper.onPayResult as numeric codes (0 success, 1 failure, 2
 * cancel, 3 no network, 4 missing data, 5 or 6 init result).
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineXiaoMi implements InterfaceIAP {
    private static final String LOG_TAG = "IAPOnlineXiaoMi";

    /**
     * Cast from the constructor's Context, so passing a context that is not an Activity throws
     * ClassCastException at construction.
     */
    private Activity mContext = null;
    /**
     * Self reference handed to IAPWrapper.onPayResult so every result, including those raised from
     * anonymous callbacks, is reported against this plugin instance.
     */
    private IAPOnlineXiaoMi mIAPOnlineXiaoMi = null;

    /**
     * Written by the order-id response in getOrderId and read later by addPayment; a second
     * payment's response replaces the values of the first.
     */
    private String mOrderId;
    private String mChannelProductId = "";

    /**
     * Reads the developer parameters from PluginHelper and queues SDK initialization; the init
     * result arrives later through payResult as code 5 or 6.
     */
    public IAPOnlineXiaoMi(Context context) {
        mContext = (Activity) context;
        mIAPOnlineXiaoMi = this;
        Hashtable<String, String> curCPInfo = PluginHelper.getParamsInfo();
        configDeveloperInfo(curCPInfo);
    }

    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        final Hashtable<String, String> curInfo = productInfo;

        // The checks run in a fixed order on the main thread: initialization first (code 6), then
        // network (code 3), then a null product table (code 1), and only then login and ordering.
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                if (!XiaoMiWrapper.getInstance().isInited()) {
                    payResult(6, "inited fialed!");
                } else if (!Wrapper.networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                } else if (curInfo == null) {
                    LogD("ProductInfo error!");
                    payResult(1, "ProductInfo error!");
                } else {
                    // Login must come first because getOrderId sends the wrapper's user id; a
                    // failed login reports code 1 with the login callback's message.
                    if (!XiaoMiWrapper.getInstance().isLogined()) {
                        XiaoMiWrapper.getInstance().userLogin(mContext, new ILoginCallback() {
                            @Override
                            public void onSuccessed(int code, String result) {
                                getOrderId(curInfo);
                            }

                            @Override
                            public void onFailed(int code, String result) {
                                payResult(1, result);
                            }
                        });
                    } else {
                        getOrderId(curInfo);
                    }
                }
            }
        });
    }

    /**
     * Builds the order request from the product and current user id, tags it with this plugin's id
     * and posts it; only a response whose status is "ok" continues to addPayment, every other path
     * reports a failure code.
     */
    private void getOrderId(final Hashtable<String, String> productInfo) {
        Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, XiaoMiWrapper.getInstance().getUserID());
        // A null order table is reported as code 4, the same code addPayment uses for missing
        // product fields.
        if (orderInfo == null) {
            payResult(4, "something is null");
            return;
        }
        orderInfo.put("plugin_id", getPluginId());
        LogD("orderInfo:" + orderInfo.toString());
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String msg) {
                LogD(msg);
                try {
                    JSONObject jsonObj = new JSONObject(msg);
                    String status = jsonObj.getString("status");
                    // getString throws JSONException when "status", "data", "order_id" or
                    // "channel_product_id" is absent, which lands in the catch below as code 1.
                    if (null != status && status.equals("ok")) {
                        JSONObject arrayJsonObj = jsonObj.getJSONObject("data");
                        mOrderId = arrayJsonObj.getString("order_id");
                        mChannelProductId = arrayJsonObj.getString("channel_product_id");
                        addPayment(productInfo);
                    } else {
                        payResult(1, "status error");
                    }
                } catch (JSONException e) {
                    LogE("getPayOrderId response error", e);
                    payResult(1, e.toString());
                }
            }

            @Override
            public void onError() {
                payResult(1, "getPayOrderId onError");
            }
        });
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        // The flag is only logged; it changes no behaviour here or in the wrapper.
        LogD("setDebugMode(" + isDebugMode + ") invoked! it is not used.");
    }

    @Override
    public String getSDKVersion() {
        return XiaoMiWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return XiaoMiWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getPluginId() {
        return XiaoMiWrapper.getInstance().getPluginId();
    }

    /**
     * Returns the order id from the latest successful order response; it is null before any such
     * response arrives.
     */
    @Override
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * cpInfo must not be null, since toString is called on it before anything else; initialization
     * is skipped entirely when the wrapper is already initialized, so no init code is reported in
     * that case.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                if (!XiaoMiWrapper.getInstance().isInited()) {
                    boolean initSuccess = XiaoMiWrapper.getInstance().initSDK(mContext, curCPInfo);
                    if (initSuccess)
                        payResult(5, "initSDK successed!");
                    else
                        payResult(6, "initSDK failed!");
                }
            }
        });
    }

    protected void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    /**
     * Logging failures are caught and routed to LogE so a logging error never interrupts the
     * payment flow.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * The result is forwarded before it is logged, so the IAPWrapper listener sees it even if
     * logging fails.
     */
    private void payResult(int ret, String msg) {
        IAPWrapper.onPayResult(mIAPOnlineXiaoMi, ret, msg);
        LogD("XiaoMi result : " + ret + " msg : " + msg);
    }

    /**
     * 读取商品信息，补全默认值后发起支付
     */
    private void addPayment(Hashtable<String, String> productInfo) {
        // Optional fields fall back to defaults: balance, VIP level and grade to "1", party name
        // to empty, pay method and product type to "0".
        try {
            LogD("Product_Info:" + productInfo.toString());
            String productId = productInfo.get("Product_Id");
            String productPrice = productInfo.get("Product_Price");
            String productName = productInfo.get("Product_Name");
            String productCount = productInfo.get("Product_Count");
            String roleId = productInfo.get("Role_Id");
            String roleName = productInfo.get("Role_Name");
            String serverId = productInfo.get("Server_Id");
            String roleBalance = productInfo.get("Role_Balance") == null ? "1" : productInfo.get("Role_Balance");
            String vipLevel = productInfo.get("Vip_Level") == null ? "1" : productInfo.get("Vip_Level");
            String roleGrade = productInfo.get("Role_Grade") == null ? "1" : productInfo.get("Role_Grade");
            String partyName = productInfo.get("Party_Name") == null ? "" : productInfo.get("Party_Name");
            String payMethod = productInfo.get("Pay_Method") == null ? "0" : productInfo.get("Pay_Method");
            String productType = productInfo.get("Product_Type") == null ? "0" : productInfo.get("Product_Type");
            // The seven required fields must all be present; any missing one reports code 4 and no
            // payment is started.
            if (null == productId || null == productPrice || null == productName || null == productCount || null == roleId
                    || null == roleName || null == serverId) {
                payResult(4, "something is null");
                return;
            }
            // A non-numeric price or count throws NumberFormatException, caught below and reported
            // as code 1. Prices below 1 are raised to 1, so a price of 0.5 becomes 1.
            float productPriceNum = Float.parseFloat(productPrice);
            productPriceNum = productPriceNum < 1 ? 1 : productPriceNum;
            int productCountNum = Integer.parseInt(productCount);
            // The cast applies to the product, so price 2.5 and count 3 give a fee of
            // (int) 7.5 = 7.
            int fee = (int) (productPriceNum * productCountNum);
            // The channel product id from the server response, not the table's Product_Id, is
            // passed on as the product code; Product_Id is only checked for presence.
            miUniPayOnline(mOrderId, fee, roleId, roleName, serverId,
                    mChannelProductId, productCountNum, roleBalance, vipLevel, roleGrade, partyName, payMethod, productType);
        } catch (Exception e) {
            LogE("Error during payment", e);
            payResult(1, "getPayOrderId faild " + e.toString());
            return;
        }
    }

    /**
     * Builds the purchase by pay mode and starts miUniPay; the listener maps the SDK's finish code
     * to a result, and a nonzero synchronous return from miUniPay is reported as a failure too.
     */
    private void miUniPayOnline(String payOrderId, int fee, String roleId, String roleName, String serverId,
                                String productId, int num, String roleBalance, String vipLevel, String roleGrade, String partyName, String payMethod, String productType) {
        LogD("小米应用内支付");
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        String payMode = XiaoMiWrapper.getInstance().getPayMode();
        // 计费模式：金额计费
        if ("money".equals(payMode)) {
            miBuyInfo.setCpOrderId(payOrderId);
            miBuyInfo.setCpUserInfo(roleId);
            // In money mode the SDK receives only the combined integer fee and the role details
            // below; the count is not sent separately.
            miBuyInfo.setAmount(fee);
            Bundle mBundle = new Bundle();
            // 游戏货币信息
            mBundle.putString("balance", roleBalance);
            // VIP信息
            mBundle.putString("vip", vipLevel);
            // 玩家角色等级信息
            mBundle.putString("lv", roleGrade);
            // 游戏帮派信息
            mBundle.putString("partyName", partyName);
            // 游戏角色名信息
            mBundle.putString("roleName", roleName);
            // 游戏角色ID信息
            mBundle.putString("roleId", roleId);
            // 游戏所在服务器信息
            mBundle.putString("serverName", serverId);
            miBuyInfo.setExtraInfo(mBundle);
            LogD("金额付费");
        }
        // 计费模式：计费代码计费
        else {
            // 设置Cp的支付总订单号
            miBuyInfo.setCpOrderId(payOrderId);
            // 设置计费代码
            miBuyInfo.setProductCode(productId);
            miBuyInfo.setCount(num);
            LogD("计费代码计费");
        }
        // Stays 0 when miUniPay throws RemoteException, so that path reports only the exception's
        // failure and not a second one below.
        int error = 0;
        try {
            error = MiCommplatform.getInstance().miUniPay(mContext,
                    miBuyInfo, new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int code) {
                            LogD("finishPayProcess code : " + code);
                            // Finish codes map as: 0 is success, -18004 and -12 are cancel (code
                            // 2), -18006 reports nothing, and -18003 and any other code are
                            // failure (code 1).
                            switch (code) {
                                case 0:
                                    payResult(0, "miUniPayOnline success");
                                    break;
                                case -18004:
                                case -12:
                                    payResult(2, "miUniPayOnline cancel");
                                    break;
                                case -18003:
                                    payResult(1, "miUniPayOnline failed");
                                    break;
                                // 操作正在执行，不回调结果
                                case -18006:
                                    break;
                                default:
                                    payResult(1, "miUniPayOnline failed");
                                    break;
                            }
                        }
                    });
        } catch (RemoteException e) {
            LogE("pay RemoteException", e);
            payResult(1, "miUniPayOnline exception");
        }
        if (error != 0) {
            payResult(1, "miUniPayOnline failed!code=" + error);
        }
    }
}
