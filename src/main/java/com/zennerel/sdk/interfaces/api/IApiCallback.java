/*
 * Outcome of one API call; ApiManager always delivers it on the main thread.
 */
package com.zennerel.sdk.interfaces.api;

public interface IApiCallback {
    void onFailed(String msg);

    void onSuccess(String msg, String data);
}
