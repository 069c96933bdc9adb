/*
 * Sends one HTTP request over Android's active network and returns the body only when the server
 * answers 200, with null in every other case. sendRequest checks connectivity and then calls
 * doHttpRequest. doHttpRequest chooses GET or POST, adds WAP routing based on SystemConfig (a URL
 * rewrite to a gateway, a host header, or a per-request proxy), and runs the request on the shared
 * client from HttpConnectionManager. The class keeps no fields of its own.
 */
package cn.com.evteria.basetool.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.evteria.basetool.log.Logger;
import cn.com.evteria.basetool.utils.Pair;
import cn.com.evteria.basetool.utils.SystemConfig;
import cn.com.evteria.basetool.utils.ZftAny;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class WapHttpUtils {

    /**
     * Returns null at once, without calling doHttpRequest, when there is no active network or it
     * is not connected.
     */
    public static QHttpResponse sendRequest(Context context, QHttpRequest request) {
        ZftAny errorHolder = new ZftAny(null);
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((connectivityManager.getActiveNetworkInfo() == null)
                || (!connectivityManager.getActiveNetworkInfo().isConnected()))
            return null;
        // The loop starts at 0 with the bound attempt <= 0, so the body runs exactly once and a
        // failed request is not repeated.
        for (int attempt = 0; attempt <= 0; attempt++) {
            QHttpResponse response = doHttpRequest(context, request);
            if ((errorHolder.get() instanceof SocketTimeoutException)
                    || (errorHolder.get() instanceof UnknownHostException)
                    || (response == null))
                break;
            // doHttpRequest sets statusCode only after seeing 200, so any non-null response passes
            // this check.
            if (response.statusCode == HttpStatus.SC_OK)
                return response;
        }
        return null;
    }

    private static QHttpResponse doHttpRequest(Context context, QHttpRequest request) {
        boolean wapNetwork = SystemConfig.isWapNetwork(context);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The network is looked up again here, so a connection lost after sendRequest's check
        // still gives null.
        if (activeNetworkInfo == null)
            return null;
        int networkType = activeNetworkInfo.getType();
        QHttpResponse response;
        try {
            response = new QHttpResponse();
            // any network other than Wi-Fi
            boolean mobileNetwork = networkType != ConnectivityManager.TYPE_WIFI;
            String url = request.url;
            // plain HTTP on these WAP networks is routed through the 10.0.0.172 gateway
            if (mobileNetwork
                    && (!url.startsWith("https"))
                    && ((SystemConfig.isCmwap(context)) || (SystemConfig.isUniwap(context)))
                    && (wapNetwork))
                if (url.indexOf("http://10.0.0.172") < 0) {
                    StringBuffer urlBuffer = new StringBuffer();
                    urlBuffer.append("http://10.0.0.172");
                    URI uri = URI.create(url);
                    if (uri.getPort() != -1)
                        urlBuffer.append(":" + uri.getPort());
                    urlBuffer.append(uri.getRawPath());
                    if (uri.getRawQuery() != null) {
                        urlBuffer.append('?').append(uri.getRawQuery());
                    }
                    url = urlBuffer.toString();
                }
            HttpRequestBase httpRequest;
            // A null or empty body means GET; any non-empty body is sent as POST with
            // request.contentType as its Content-Type.
            if ((request.body == null) || (request.body.length <= 0))
                httpRequest = new HttpGet(url);
            else {
                HttpPost post = new HttpPost(url);
                post.setEntity(new ByteArrayEntity(request.body));
                post.setHeader("Content-Type", request.contentType);
                httpRequest = post;
            }
            if (wapNetwork) {
                // The host comes from the original request.url rather than the rewritten one, so
                // this header names the real target even after the rewrite.
                httpRequest.setHeader("X-Online-Host", URI.create(request.url).getHost());
            }
            // setHeader overwrites an earlier header of the same name, so caller headers can
            // override Content-Type and X-Online-Host, and a later duplicate in request.headers
            // replaces an earlier one.
            if (request.headers != null) {
                for (Pair<String, String> header : request.headers) {
                    httpRequest.setHeader(header.getKey(), header.getValue());
                }
            }
            DefaultHttpClient httpClient = HttpConnectionManager.getHttpClient();
            if (mobileNetwork && (SystemConfig.isCtwap(context))) {
                // this WAP network needs the 10.0.0.200 proxy
                HttpHost proxy = new HttpHost("10.0.0.200", 80);
                // Set on this request only, since the client from HttpConnectionManager is shared.
                httpRequest.getParams().setParameter("http.route.default-proxy", proxy);
            }
            HttpResponse httpResponse;
            try {
                // Protocol and I/O failures, timeouts included, are printed and turned into null,
                // so the caller never sees an exception.
                httpResponse = httpClient.execute(httpRequest);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine == null)
                return null;
            Logger.log("MiGameSDK", "Http Response Code " + statusLine.getStatusCode());
            // Non-200 codes are logged above but return null, so the caller cannot tell them from
            // network errors. The entity is released first, so the shared client gets its
            // connection back.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                EntityUtils.consumeQuietly(httpResponse.getEntity());
                return null;
            }
            response.statusCode = statusLine.getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            try {
                // The whole body is read into memory; if reading fails, the 200 status is
                // discarded and null is returned.
                response.data = EntityUtils.toByteArray(entity);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            // Any other failure, such as URI.create rejecting a malformed url, also ends as null.
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
