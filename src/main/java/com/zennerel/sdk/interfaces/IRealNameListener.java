/*
 * Receives the real-name dialog's answer along with the credentials being logged in.
 */
package com.zennerel.sdk.interfaces;

public interface IRealNameListener {
    void onConfirm(String user, String pwd, String name, String idCard);
}
