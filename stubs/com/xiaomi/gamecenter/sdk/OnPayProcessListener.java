package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the Mi game SDK's pay callback.
 */
public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
