/*
 * Receives a login's outcome: a code with result text, on success or on failure.
 */
package com.elravik.framework;

public interface ILoginCallback {
    public void onSuccessed(int code, String result);

    public void onFailed(int code, String result);
}
