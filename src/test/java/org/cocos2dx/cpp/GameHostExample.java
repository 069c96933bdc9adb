/*
 * Walks one end-to-end session: SDK init, a purchase billed through the local game server, then a
 * SmartFox connection, login, room join and an extension message to a loopback socket. Each print
 * blocks in NativeSide.await until a native call of that kind arrives, so print calls must follow
 * the order in which the events are sent. The finally block shuts the client and both servers even
 * when an await fails.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

import com.elravik.framework.IAPOnlineXiaoMi;
import com.elravik.framework.PluginHelper;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: starts the app from its manifest, then does once what the game's native side does,
 * and prints each result that reaches the native side. Run: mvn -B -q test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    private static void print(String kind) throws InterruptedException {
        // await throws an AssertionError when the kind never arrives, which ends the example as a
        // failure.
        System.out.println("native side <- " + kind + " " + NativeSide.await(kind));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Hashtable<String, String> params = PluginHelper.getParamsInfo();
        HttpServer gameServer = GameServer.start(params.get("AccessTokenUrl"), params.get("PayOrderUrl"));
        // Port 0 makes the system pick a free port on the loopback address, with a backlog of 50.
        ServerSocket sfsServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            IAPOnlineXiaoMi plugin = new IAPOnlineXiaoMi(activity);
            // This first pay result is the init report, sent before any purchase.
            print("payResult");
            Hashtable<String, String> productInfo = new Hashtable<String, String>();
            productInfo.put("Product_Id", "gold_100");
            productInfo.put("Product_Price", "6");
            productInfo.put("Product_Name", "100 Gold");
            productInfo.put("Product_Count", "1");
            productInfo.put("Role_Id", "r1");
            productInfo.put("Role_Name", "Hero");
            productInfo.put("Server_Id", "s1");
            plugin.payForProduct(productInfo);
            // The purchase's own result, after sign-in and the order id request to the game
            // server.
            print("payResult");
            System.out.println("order id from the game server: " + plugin.getOrderId());

            SFSClient.connect("127.0.0.1", sfsServer.getLocalPort());
            // Connection, login and room join each arrive as a separate native event and are
            // printed in turn.
            print("connection");
            SFSClient.sendLoginRequest("player", "", "BasicExamples");
            print("login");
            print("roomJoin");
            SFSClient.sendExtensionMessage("hello", "{\"score\":42,\"items\":[\"sword\"]}");
            print("extensionResponse");
        } finally {
            SFSClient.disconnectNet();
            sfsServer.close();
            gameServer.stop(0);
        }
    }
}
