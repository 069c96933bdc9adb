/*
 * Runs WapHttpUtils.sendRequest under Robolectric against a loopback HTTP server, with the app's
 * activity as context. The server logs each request as one line in received and answers with the
 * next status from statusCodes, or 200 when that queue is empty, so a test queues codes before it
 * sends. The tests cover GET and POST with headers, no network, failed replies that must release
 * their pooled connections, and the cmwap gateway rewrite.
 */
package cn.com.evteria.basetool.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.evteria.basetool.utils.Pair;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WapHttpUtilsTest {
    /**
     * Synchronized because the server's handler adds from the server's own thread while the test
     * thread reads.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Queued by the test thread and polled by the handler, so it must be safe across threads.
     */
    private final Queue<Integer> statusCodes = new ConcurrentLinkedQueue<Integer>();
    private HttpServer server;
    private String serverUrl;
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Each request is recorded as "method uri content-type X-Caller X-Online-Host body".
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + headers.getFirst("Content-Type")
                    + " " + headers.getFirst("X-Caller") + " " + headers.getFirst("X-Online-Host")
                    + " " + new String(exchange.getRequestBody().readAllBytes()));
            // poll gives null on an empty queue, which the next line turns into 200.
            Integer statusCode = statusCodes.poll();
            byte[] reply = ("reply to " + exchange.getRequestURI().getPath()).getBytes();
            // Announcing the exact length lets the client read the whole reply without waiting for
            // the connection to close.
            exchange.sendResponseHeaders(statusCode == null ? 200 : statusCode, reply.length);
            exchange.getResponseBody().write(reply);
            // Closing ends the exchange, so the server is free to take the next request.
            exchange.close();
        });
        server.start();
        // The server was bound to port 0 so the system picks a free port; the real port is read
        // back only after start.
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static String text(QHttpResponse response) {
        // Every text call first insists on status 200, so a failed reply fails the test here
        // rather than at decoding.
        assertEquals(200, response.statusCode);
        return new String(response.data);
    }

    @Test
    public void getAndPostReachTheServer() {
        // A null body makes a GET, and the query string reaches the server untouched.
        assertEquals("reply to /get", text(WapHttpUtils.sendRequest(context, new QHttpRequest(serverUrl + "/get?x=1", null, null, null))));
        List<Pair<String, String>> headers = Collections.singletonList(new Pair<String, String>("X-Caller", "game"));
        assertEquals("reply to /post", text(WapHttpUtils.sendRequest(context,
                new QHttpRequest(serverUrl + "/post", "a=1".getBytes(), "application/x-www-form-urlencoded", headers))));

        // The GET has no content type, X-Caller or X-Online-Host, each logged as null, and its
        // empty body leaves the trailing space.
        assertEquals("GET /get?x=1 null null null ", received.get(0));
        // The POST carries its content type and the extra header taken from the Pair list.
        assertEquals("POST /post application/x-www-form-urlencoded game null a=1", received.get(1));
    }

    @Test
    public void noConnectedNetworkSendsNothing() {
        // A null active network makes sendRequest return null; the empty received list shows no
        // connection was opened.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertNull(WapHttpUtils.sendRequest(context, new QHttpRequest(serverUrl + "/get", null, null, null)));
        assertTrue(received.isEmpty());
    }

    @Test
    public void failedRepliesGiveNullAndFreeTheirConnection() {
        for (int i = 0; i < 5; i++) {
            // Five failures in a row, one for each request below.
            statusCodes.add(500);
        }
        for (int i = 0; i < 5; i++) {
            // Any status other than 200 gives null instead of a response.
            assertNull(WapHttpUtils.sendRequest(context, new QHttpRequest(serverUrl + "/fail", null, null, null)));
        }
        // This success after five failures shows each failed reply released its connection; had
        // each kept one, the pool's default limit of two per route would leave this request
        // waiting for a free connection.
        assertEquals("reply to /ok", text(WapHttpUtils.sendRequest(context, new QHttpRequest(serverUrl + "/ok", null, null, null))));
    }

    @Test
    public void cmwapGoesThroughTheGateway() {
        // A connected mobile network whose extra info is cmwap, so isWapNetwork is true.
        NetworkInfo cmwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cmwap).setExtraInfo("cmwap");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(cmwap);
        // The loopback server stands in as the client's proxy, so nothing goes to the gateway
        // itself and the server sees the rewritten absolute URL.
        HttpParams clientParams = HttpConnectionManager.getHttpClient().getParams();
        // The proxy is set on the one shared client, so it must be removed in the finally block or
        // later tests in the same process would route through it.
        clientParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", server.getAddress().getPort()));
        try {
            WapHttpUtils.sendRequest(context, new QHttpRequest("http://game.example:8080/pay/order?id=7", null, null, null));
            WapHttpUtils.sendRequest(context, new QHttpRequest("http://game.example/pay/my%20order?name=a%26b&id=7", null, null, null));
        } finally {
            clientParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }

        assertEquals("GET http://10.0.0.172:8080/pay/order?id=7 null null game.example ", received.get(0));
        // Percent-encoded characters reach the gateway still encoded.
        assertEquals("GET http://10.0.0.172/pay/my%20order?name=a%26b&id=7 null null game.example ", received.get(1));
    }
}
