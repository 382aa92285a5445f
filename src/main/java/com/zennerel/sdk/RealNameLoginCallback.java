/*
 * Finishes a login request. On failure it closes the loading dialog, shows the server's message as
 * a toast and reports code 404103 to the game. On success it saves the user and password in the
 * GameEmergency preferences and hands the reply data to the game listener.
 */
package com.zennerel.sdk;

import com.zennerel.sdk.interfaces.api.IApiCallback;
import com.zennerel.sdk.manager.MergeManager;
import com.sdk.common.utils.SharedPreferencesUtils;

public final class RealNameLoginCallback implements IApiCallback {
    public final MergeManager manager;
    public final String user;
    public final String pwd;

    public RealNameLoginCallback(MergeManager manager, String user, String pwd) {
        this.manager = manager;
        this.user = user;
        this.pwd = pwd;
    }

    @Override
    public final void onFailed(String msg) {
        this.manager.dismissLoadingDialog();
        this.manager.showToast(msg);
        this.manager.onResult(404103, "登录失败 , " + msg);
    }

    @Override
    public final void onSuccess(String msg, String data) {
        this.manager.dismissLoadingDialog();
        SharedPreferencesUtils.saveCacheData(this.manager.getGameActivity(), "GameEmergency", "username", this.user);
        SharedPreferencesUtils.saveCacheData(this.manager.getGameActivity(), "GameEmergency", "password", this.pwd);
        this.manager.onLoginSuccess(data);
    }
}
