/*
 * Tests SFSClient against a loopback server socket under Robolectric, reading the events it
 * dispatches to the native side back from NativeSide as JSON. A second player, a plain SmartFox
 * with its own listeners, joins the same zone so that public and private messages and user lookups
 * can be checked from both sides. Each test clears the recorded calls and builds the activity,
 * which initialises SFSClient; tear-down disconnects both clients and closes the socket.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.LoginRequest;

@RunWith(RobolectricTestRunner.class)
public class SFSClientTest {
    private static final String ZONE = "BasicExamples";

    private ServerSocket server;
    private SmartFox otherPlayer;
    /**
     * Filled by the second player's listeners in arrival order: index 0 is its login, and later
     * indexes are the messages it receives.
     */
    private final List<BaseEvent> otherPlayerEvents = new ArrayList<BaseEvent>();

    @Before
    public void setUp() throws IOException {
        NativeSide.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws IOException {
        SFSClient.disconnectNet();
        if (otherPlayer != null) {
            otherPlayer.disconnect();
        }
        server.close();
    }

    private JSONObject event(String type) throws Exception {
        return new JSONObject(NativeSide.await(type));
    }

    /**
     * Checks the connection, the login as this user and the join of the zone's room, in that
     * order, and returns the user id the login reported.
     */
    private int connectAndLogin(String userName) throws Exception {
        SFSClient.connect("127.0.0.1", server.getLocalPort());
        assertTrue(event("connection").getBoolean("success"));
        SFSClient.sendLoginRequest(userName, "", ZONE);
        JSONObject user = event("login").getJSONObject("user");
        assertEquals(userName, user.getString("User"));
        assertTrue(user.getBoolean("isMe"));
        assertEquals(ZONE, event("roomJoin").getJSONObject("room").getString("Room"));
        return user.getInt("Id");
    }

    /** A second player in the same zone, through its own SmartFox. */
    private int otherPlayerLogsIn(String userName) {
        otherPlayer = new SmartFox(true);
        for (String type : new String[] {"login", "publicMessage", "privateMessage"}) {
            otherPlayer.addEventListener(type, event -> otherPlayerEvents.add(event));
        }
        otherPlayer.connect("127.0.0.1", server.getLocalPort());
        otherPlayer.send(new LoginRequest(userName, "", ZONE));
        // Reads the login event straight after send, so it relies on that event having already
        // been delivered to the listener.
        return ((SFSUser) otherPlayerEvents.get(0).getArguments().get("user")).getId();
    }

    @Test
    public void connectAndLogin() throws Exception {
        assertTrue(connectAndLogin("alice") > 0);
    }

    @Test
    public void messages() throws Exception {
        connectAndLogin("alice");
        // A body that is not JSON brings no response, so the next await gets the echo's response.
        SFSClient.sendExtensionMessage("bad", "{not json");
        SFSClient.sendExtensionMessage("echo", "{\"obj\":{\"n\":1},\"arr\":[1,\"a\",true],\"big\":30000000000,\"flag\":true}");
        JSONObject response = event("extensionResponse");
        assertEquals("echo", response.getString("cmd"));
        JSONObject params = response.getJSONObject("params");
        assertEquals(1, params.getJSONObject("obj").get("n"));
        // Array items come back as strings, while the nested object keeps n as an integer.
        assertEquals("[\"1\",\"a\",\"true\"]", params.getJSONArray("arr").toString());
        // A number too large for an int comes back as a long.
        assertEquals(30000000000L, params.get("big"));
        assertEquals(Boolean.TRUE, params.get("flag"));

        otherPlayerLogsIn("bob");
        int bobId = SFSClient.getUserId("bob");
        SFSClient.sendPublicMessage("hello all", ZONE);
        SFSClient.sendPrivateMessage("hello bob", bobId);
        // The second player's events: index 1 is the public message, index 2 the private one.
        assertEquals("hello all", otherPlayerEvents.get(1).getArguments().get("message"));
        assertEquals("hello bob", otherPlayerEvents.get(2).getArguments().get("message"));
        // The sender also gets its own private message as an event.
        assertEquals("hello bob", event("privateMessage").getString("message"));
    }

    @Test
    public void users() throws Exception {
        int aliceId = connectAndLogin("alice");
        int bobId = otherPlayerLogsIn("bob");

        assertEquals(aliceId, SFSClient.getUserId("alice"));
        assertEquals(bobId, SFSClient.getUserId("bob"));
        // An unknown name gives id 0.
        assertEquals(0, SFSClient.getUserId("nobody"));
        assertEquals("{\"nick_name\":\"bob\",\"head\":\"\",\"bought\":0,\"rank\":0,\"country_id\":0}", SFSClient.getUserInfo(bobId));
        // An id that is not known, such as getUserId's 0, gives the defaults.
        assertEquals("{\"nick_name\":\"\",\"head\":\"\",\"bought\":0,\"rank\":0,\"country_id\":0}", SFSClient.getUserInfo(0));
    }

    @Test
    public void connectionState() throws Exception {
        SFSClient.connect("127.0.0.1", server.getLocalPort());
        assertTrue(event("connection").getBoolean("success"));
        // isConnecting is true once the connection has succeeded.
        assertTrue(SFSClient.isConnecting());

        SFSClient.disconnectNet();
        assertFalse(SFSClient.isConnecting());
        // A manual disconnect still sends connectionLost, with reason "manual".
        assertEquals("manual", event("connectionLost").getString("reason"));

        // With the socket closed, a new connect reports a connection event whose success is false.
        server.close();
        SFSClient.connect("127.0.0.1", server.getLocalPort());
        assertFalse(event("connection").getBoolean("success"));
    }
}
