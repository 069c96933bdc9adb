/*
 * Loads the developer parameters from a properties file in the assets of the running Cocos2d-x
 * activity, and wraps Android logging. The file is read again on each call into a new Hashtable,
 * so callers may change the table they get without affecting others. Because it reads through
 * Cocos2dxActivity.getContext(), it can only be used once that activity exists.
 */
package com.elravik.framework;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PluginHelper {
    private static final String LOG_TAG = "PluginHelper";
    private static final String PARAMS_FILE = "developerInfo.properties";

    /**
     * The developer parameters, read from the running app's assets; empty if the file can't be
     * read.
     */
    public static Hashtable<String, String> getParamsInfo() {
        Hashtable<String, String> paramsInfo = new Hashtable<String, String>();
        Properties properties = new Properties();
        try {
            InputStream in = Cocos2dxActivity.getContext().getAssets().open(PARAMS_FILE);
            // The inner finally closes the stream even when load throws; the outer catch then only
            // logs.
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged here and not rethrown, so the loop below
            // still runs.
            LogE(LOG_TAG, "getParamsInfo error", e);
        }
        // Copies each string property into the Hashtable that is returned.
        for (String name : properties.stringPropertyNames()) {
            paramsInfo.put(name, properties.getProperty(name));
        }
        return paramsInfo;
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
