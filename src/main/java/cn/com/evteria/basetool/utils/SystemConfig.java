/*
 * Reads the active network from ConnectivityManager and tells whether it is a mobile connection
 * through the cmwap, uniwap or ctwap APN. Each check asks the system again, so a result follows
 * the network as it changes. The APN is taken as the extra info in lower case and must match a
 * name exactly.
 */
package cn.com.evteria.basetool.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the active network. The WAP APNs are told apart by the network's extra info.
 */
public final class SystemConfig {

    /**
     * True only for a mobile network whose APN is one of the three; a non-mobile network gives
     * false whatever its extra info says.
     */
    public static boolean isWapNetwork(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && (isCmwap(context) || isUniwap(context) || isCtwap(context));
    }

    public static boolean isCmwap(Context context) {
        return "cmwap".equals(getApn(context));
    }

    public static boolean isUniwap(Context context) {
        return "uniwap".equals(getApn(context));
    }

    public static boolean isCtwap(Context context) {
        return "ctwap".equals(getApn(context));
    }

    /**
     * With no active network or no extra info, no name can match, so every isXxwap check comes out
     * false instead of throwing; lower-casing lets CMWAP match cmwap.
     */
    private static String getApn(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || networkInfo.getExtraInfo() == null)
            return "";
        return networkInfo.getExtraInfo().toLowerCase();
    }

    /**
     * Null when no network is active, which both callers above check for.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
