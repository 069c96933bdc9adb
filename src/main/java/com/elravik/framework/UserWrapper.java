package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {

    /**
     * Asks the game server to check the channel's login session.
     */
    public static void getAccessToken(Context context, Hashtable<String, String> accessTokenInfo, SdkHttpListener listener) {
        // "AccessTokenUrl" names the developer parameter that holds the server URL.
        Wrapper.sendGameServerRequest(context, "AccessTokenUrl", accessTokenInfo, listener);
    }
}
