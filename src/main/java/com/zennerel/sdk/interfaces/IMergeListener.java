/*
 * The game's callbacks: login reply data as JSON text, or a code and message.
 */
package com.zennerel.sdk.interfaces;

public interface IMergeListener {
    void onLoginSuccess(String data);

    void onResult(int code, String msg);
}
