package cn.com.evteria.basetool.io;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HTTP client that every request shares; its connection manager is thread safe. A request
 * waits at most the connect timeout for a free connection, too.
 */
public final class HttpConnectionManager {
    /**
     * Both timeouts are in milliseconds: 20 s to open a connection or to get one from the pool, 30
     * s of silence on an open socket.
     */
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static DefaultHttpClient sHttpClient = null;

    /**
     * Synchronized so that threads calling at the same time build only one client; every later
     * call returns that same instance.
     */
    public static synchronized DefaultHttpClient getHttpClient() {
        if (sHttpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT_MS);
            HttpClientParams.setConnectionManagerTimeout(params, CONNECT_TIMEOUT_MS);
            sHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
        }
        return sHttpClient;
    }
}
