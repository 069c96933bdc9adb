/*
 * Drives the Xiaomi payment plugin under Robolectric against a local game server started at the
 * AccessTokenUrl and PayOrderUrl from the developer parameters. MiCommplatform's login and pay
 * codes are set by the tests through setLoginCode and setPayCode to steer each purchase. Results
 * come back through NativeSide, which records native pay-result calls, and each await takes one
 * matching call, so a test must await every result the plugin sends, in order. Setup resets the
 * XiaoMiWrapper instance and the recorded calls so no test sees another's state.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeSide;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@RunWith(RobolectricTestRunner.class)
public class IAPOnlineXiaoMiTest {
    private Activity activity;
    private HttpServer gameServer;

    /** The developer parameters without XiaoMiAppKey. */
    @Implements(PluginHelper.class)
    public static class ParamsWithoutAppKey {
        @Implementation
        protected static Hashtable<String, String> getParamsInfo() {
            // Calls the real getParamsInfo through the reflector, then removes the one key, so
            // init sees every other parameter unchanged.
            Hashtable<String, String> params = reflector(PluginHelperReflector.class).getParamsInfo();
            params.remove("XiaoMiAppKey");
            return params;
        }
    }

    /**
     * Direct access lets the shadow reach PluginHelper's own method instead of calling itself
     * back.
     */
    @ForType(PluginHelper.class)
    interface PluginHelperReflector {
        @Static
        @Direct
        Hashtable<String, String> getParamsInfo();
    }

    /** Hands what the login job answers to the recorded calls, as "login ...". */
    private static final ILoginCallback LOGIN_RECORDER = new ILoginCallback() {
        @Override
        public void onSuccessed(int code, String result) {
            NativeSide.calls.add("login onSuccessed " + code);
        }

        @Override
        public void onFailed(int code, String result) {
            // Failure records both code and text, which the signed-out login check compares in
            // full.
            NativeSide.calls.add("login onFailed " + code + " " + result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // XiaoMiWrapper is one per process: each test starts with a new one.
        Field instance = XiaoMiWrapper.class.getDeclaredField("mInstance");
        // The field is private, so it must be made accessible before it can be set.
        instance.setAccessible(true);
        // A null target is used because mInstance is a static field.
        instance.set(null, null);
        // Drops calls left by an earlier test so await cannot pick them up.
        NativeSide.calls.clear();
        // The activity must exist before the parameters are read, because getParamsInfo opens the
        // assets through the Cocos2dxActivity context.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Hashtable<String, String> params = PluginHelper.getParamsInfo();
        // The game server listens at the very URLs the plugin will read, so its requests land
        // here.
        gameServer = GameServer.start(params.get("AccessTokenUrl"), params.get("PayOrderUrl"));
    }

    @After
    public void tearDown() {
        gameServer.stop(0);
    }

    private IAPOnlineXiaoMi startPlugin() throws InterruptedException {
        IAPOnlineXiaoMi plugin = new IAPOnlineXiaoMi(activity);
        // Construction starts SDK init, whose result, code 5, is the first pay result.
        assertEquals("5 initSDK successed!", NativeSide.await("payResult"));
        return plugin;
    }

    private static Hashtable<String, String> product(String price, String count) {
        Hashtable<String, String> productInfo = new Hashtable<String, String>();
        productInfo.put("Product_Id", "gold_100");
        productInfo.put("Product_Price", price);
        productInfo.put("Product_Name", "100 Gold");
        productInfo.put("Product_Count", count);
        productInfo.put("Role_Id", "r1");
        productInfo.put("Role_Name", "Hero");
        productInfo.put("Server_Id", "s1");
        return productInfo;
    }

    @Test
    public void pluginStartInitialisesTheSdk() throws InterruptedException {
        startPlugin();
        assertTrue(XiaoMiWrapper.getInstance().isInited());
    }

    @Test
    @Config(shadows = ParamsWithoutAppKey.class)
    public void pluginStartWithAParameterMissingFails() throws InterruptedException {
        // The shadow has removed XiaoMiAppKey, so init reports code 6 and leaves the SDK
        // uninitialised.
        new IAPOnlineXiaoMi(activity);
        assertEquals("6 initSDK failed!", NativeSide.await("payResult"));
        assertFalse(XiaoMiWrapper.getInstance().isInited());
    }

    @Test
    public void pluginFacts() throws InterruptedException {
        IAPOnlineXiaoMi plugin = startPlugin();
        plugin.setDebugMode(true);
        assertEquals("1.5.2", plugin.getSDKVersion());
        assertEquals("2.1.8_1.5.2", plugin.getPluginVersion());
        assertEquals("3", plugin.getPluginId());
        // No purchase has been made yet, so there is no order id.
        assertNull(plugin.getOrderId());
    }

    @Test
    public void purchaseSignsInGetsAnOrderIdAndBillsTheFee() throws InterruptedException {
        IAPOnlineXiaoMi plugin = startPlugin();
        // A price of 2.5 times a count of 3 is 7.5, which the fee check below expects as 7.
        plugin.payForProduct(product("2.5", "3"));
        // The pay step reports failure with code 1, yet the sign-in and order id fetch before it
        // have already happened, as the next lines check.
        assertEquals("1 miUniPayOnline failed", NativeSide.await("payResult"));
        assertTrue(XiaoMiWrapper.getInstance().isLogined());
        MiBuyInfo unpaid = MiCommplatform.getInstance().getLastBuyInfo();
        // The fee is the product, cast after the multiply.
        assertEquals(7, unpaid.getAmount());
        // The order id the plugin keeps is the one handed to the SDK as the cp order id.
        assertEquals(plugin.getOrderId(), unpaid.getCpOrderId());

        // From here the SDK reports pay code 0, so the next purchase ends with result 0.
        MiCommplatform.getInstance().setPayCode(0);
        plugin.payForProduct(product("0.5", "2"));
        assertEquals("0 miUniPayOnline success", NativeSide.await("payResult"));
        MiBuyInfo paid = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals(2, paid.getAmount());
        assertEquals(paid.getCpOrderId(), plugin.getOrderId());
        // Each purchase asks the game server for a new order id.
        assertNotEquals(unpaid.getCpOrderId(), paid.getCpOrderId());
    }

    @Test
    public void codeModeBillsTheServersProductCode() throws InterruptedException {
        IAPOnlineXiaoMi plugin = startPlugin();
        // In code mode the SDK is given the product code instead of an amount, so the amount stays
        // 0.
        XiaoMiWrapper.getInstance().setPayMode("code");
        plugin.payForProduct(product("6", "2"));
        assertEquals("1 miUniPayOnline failed", NativeSide.await("payResult"));
        MiBuyInfo buyInfo = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals("gold_100", buyInfo.getProductCode());
        assertEquals(0, buyInfo.getAmount());
    }

    @Test
    public void purchaseEndsWithTheCodeOfWhatFailed() throws InterruptedException {
        IAPOnlineXiaoMi plugin = startPlugin();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo connected = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the purchase stops at once with code 3.
        network.setActiveNetworkInfo(null);
        plugin.payForProduct(product("6", "1"));
        assertEquals("3 Network not available!", NativeSide.await("payResult"));
        // The saved network is restored so the later purchases can reach the game server.
        network.setActiveNetworkInfo(connected);

        // A login code of -12 ends the purchase as a cancel with code 1.
        MiCommplatform.getInstance().setLoginCode(-12);
        plugin.payForProduct(product("6", "1"));
        assertEquals("1 MI_XIAOMI_PAYMENT_ERROR_CANCEL", NativeSide.await("payResult"));
        MiCommplatform.getInstance().setLoginCode(0);

        Hashtable<String, String> noRole = product("6", "1");
        noRole.remove("Role_Id");
        // Without Role_Id the purchase ends with code 4.
        plugin.payForProduct(noRole);
        assertEquals("4 something is null", NativeSide.await("payResult"));

        // An empty price ends with code 1 and "status error".
        plugin.payForProduct(product("", "1"));
        assertEquals("1 status error", NativeSide.await("payResult"));

        // Pay code -18004 ends as a cancel with code 2.
        MiCommplatform.getInstance().setPayCode(-18004);
        plugin.payForProduct(product("6", "1"));
        assertEquals("2 miUniPayOnline cancel", NativeSide.await("payResult"));
    }

    @Test
    public void loginChecksTheTokenWithTheGameServer() throws InterruptedException {
        startPlugin();
        // userLogin signs in through the Mi SDK and then checks the token with the game server.
        XiaoMiWrapper.getInstance().userLogin(activity, LOGIN_RECORDER);
        assertEquals("onSuccessed 0", NativeSide.await("login"));
        assertTrue(XiaoMiWrapper.getInstance().isLogined());

        // Without a Mi sign-in there is no uid or session, and the server says fail.
        XiaoMiWrapper signedOut = new XiaoMiWrapper();
        // initSDK without userLogin leaves no session for getAccessToken to send.
        signedOut.initSDK(activity, PluginHelper.getParamsInfo());
        signedOut.getAccessToken(LOGIN_RECORDER);
        // The game server's error text is passed through, with code -102.
        assertEquals("onFailed -102 error_no=1001error=invalid session", NativeSide.await("login"));
        assertFalse(signedOut.isLogined());
    }
}
