package com.elravik.Util;

/**
 * Answer of a game server request: the reply text, or onError when no reply came.
 */
public interface SdkHttpListener {
    /**
     * Wrapper calls one of these on the main thread for each request.
     */
    public void onResponse(String msg);

    public void onError();
}
