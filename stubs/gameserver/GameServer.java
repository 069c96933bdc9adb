package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the game's own server (a game server is not rebuilt): a small HTTP server on
 * loopback that answers the login token check and the order request from the posted form.
 */
public final class GameServer {
    private static int sLastOrderId = 0;

    /**
     * Listens on loopback at the port of the two URLs, which name the same server.
     */
    public static HttpServer start(String accessTokenUrl, String payOrderUrl) throws IOException {
        URI tokenUri = URI.create(accessTokenUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tokenUri.getPort()), 0);
        server.createContext(tokenUri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                if (isPosted(form, "uid", "session")) {
                    reply(exchange, "{\"status\":\"ok\",\"common\":{\"uid\":" + JSONObject.quote(form.get("uid")) + "},\"ext\":\"\"}");
                } else {
                    reply(exchange, "{\"status\":\"fail\",\"error_no\":\"1001\",\"error\":\"invalid session\"}");
                }
            }
        });
        server.createContext(URI.create(payOrderUrl).getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                if (isPosted(form, "uid", "Product_Id", "Product_Price", "Product_Count")) {
                    reply(exchange, "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + newOrderId() + "\",\"channel_product_id\":"
                            + JSONObject.quote(form.get("Product_Id")) + "}}");
                } else {
                    reply(exchange, "{\"status\":\"fail\"}");
                }
            }
        });
        server.start();
        return server;
    }

    private static synchronized int newOrderId() {
        return ++sLastOrderId;
    }

    private static boolean isPosted(Map<String, String> form, String... names) {
        for (String name : names) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
