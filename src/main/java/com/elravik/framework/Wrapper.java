/*
 * Network helpers for the plugins: a connectivity check, and the shared path by which login and
 * payment requests reach the game server. sendGameServerRequest builds the form body on the
 * calling thread, runs the HTTP exchange through WapHttpUtils on a new thread, and hands the
 * outcome to the listener through PluginWrapper on the main thread. Exactly one of onResponse or
 * onError is called per request.
 */
package com.elravik.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.evteria.basetool.io.QHttpRequest;
import cn.com.evteria.basetool.io.QHttpResponse;
import cn.com.evteria.basetool.io.WapHttpUtils;

import com.elravik.Util.SdkHttpListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class Wrapper {

    /**
     * True only when a network is active and also connected; no active network gives false.
     */
    public static boolean networkReachable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts params as a form to the game server URL named by urlParam in the developer
     * parameters, on a new thread. The reply text goes to onResponse, a failed request to
     * onError, both on the main thread.
     */
    static void sendGameServerRequest(final Context context, String urlParam, Hashtable<String, String> params,
                                      final SdkHttpListener listener) {
        // The URL is looked up again on every call; a name missing from the parameters gives null,
        // which is passed on to the request as it is.
        final String url = PluginHelper.getParamsInfo().get(urlParam);
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // An ampersand goes before every pair but the first, in the table's own iteration
                // order; for example uid 7 and Product_Name "100 Gold" give
                // uid=7&Product_Name=100+Gold, since URLEncoder turns a space into a plus.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this path is not expected to run.
            throw new RuntimeException(e);
        }
        final byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        new Thread() {
            @Override
            public void run() {
                QHttpResponse response = WapHttpUtils.sendRequest(context, new QHttpRequest(url, body,
                        "application/x-www-form-urlencoded", null));
                // A null response, meaning the request failed, becomes a null reply and so
                // onError; the reply bytes are decoded as UTF-8 whatever charset the server named.
                final String reply = response == null ? null : new String(response.data, StandardCharsets.UTF_8);
                // Posting back means listeners run on the main thread, not on this worker thread.
                PluginWrapper.runOnMainThread(new Runnable() {
                    public void run() {
                        if (reply == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(reply);
                        }
                    }
                });
            }
        }.start();
    }
}
