/*
 * Handles replies to phone and account requests, telling an SMS-code request (phone set, smsCode
 * null) apart from a login. A successful login marked as real-name verified caches the credentials
 * and completes login. Otherwise it opens a real-name dialog, and verifyRealName sends that
 * dialog's input as a new request whose reply goes to RealNameLoginCallback. Failures show a
 * toast, and only non-SMS failures are reported to the manager as a login result.
 */
package com.zennerel.sdk;

import com.zennerel.sdk.interfaces.api.IApiCallback;
import com.zennerel.sdk.manager.ApiManager;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.utils.Logger;
import com.sdk.common.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public final class RealNameCallback implements IApiCallback {
    public final MergeManager manager;
    public final String password;
    public final String phone;
    public final String smsCode;
    public final String username;

    public RealNameCallback(MergeManager manager, String phone, String smsCode, String username, String password) {
        this.manager = manager;
        this.phone = phone;
        this.smsCode = smsCode;
        this.username = username;
        this.password = password;
    }

    /**
     * Rebuilds apiManager.baseParams from its string form, so the added user, pwd, name and idcard
     * keys go into a new object rather than the shared base parameters. The same path string is
     * used both inside the URL and as the last request argument.
     */
    private void verifyRealName(String user, String pwd, String name, String idCard) {
        this.manager.showLoadingDialog(this.manager.getGameActivity(), "实名认证中···");
        ApiManager apiManager = ApiManager.getInstance();
        RealNameLoginCallback callback = new RealNameLoginCallback(this.manager, user, pwd);
        try {
            JSONObject params = new JSONObject(apiManager.baseParams.toString());
            params.put("user", user);
            params.put("pwd", pwd);
            params.put("name", name);
            params.put("idcard", idCard);
            String path = "ussignin/" + MergeManager.getInstance().appId + "/" + MergeManager.getInstance().config.getChannelId() + "/" + MergeManager.getInstance().config.getPackageId();
            apiManager.request(params, callback, "https://ussignin." + apiManager.domain + "/" + path, path);
        }
        catch (Exception e) {
            Logger.error(e);
        }

    }

    @Override
    public final void onFailed(String msg) {
        this.manager.dismissLoadingDialog();
        // 只传手机号时为发送短信验证码的请求
        if (this.phone != null && this.smsCode == null) {
            this.manager.showToast("短信验证码发送失败 , " + msg);
        }
        else {
            this.manager.showToast(msg);
            this.manager.onResult(404103, "登录失败 , " + msg);
        }
    }

    @Override
    public final void onSuccess(String msg, String data) {
        this.manager.dismissLoadingDialog();
        if (this.phone != null && this.smsCode == null) {
            this.manager.showToast("短信验证码发送成功");
        }
        else {
            try {
                JSONObject result = new JSONObject(data);
                String user = this.username;
                String pwd = this.password;
                boolean isRealName = true;
                // isRealName defaults to true, so a result without the key counts as verified.
                // Only a present value other than 1 sends the user to the real-name dialog.
                if (result.has("isRealName") && result.getInt("isRealName") != 1) {
                    isRealName = false;
                }

                // User and pwd values returned by the server take precedence over the
                // constructor's username and password, both for caching and for the dialog.
                if (result.has("user")) {
                    user = result.optString("user");
                }

                if (result.has("pwd")) {
                    pwd = result.optString("pwd");
                }

                if (isRealName) {
                    // The credentials are written to the GameEmergency cache before onLoginSuccess
                    // receives the raw response data.
                    SharedPreferencesUtils.saveCacheData(this.manager.getGameActivity(), "GameEmergency", "username", user);
                    SharedPreferencesUtils.saveCacheData(this.manager.getGameActivity(), "GameEmergency", "password", pwd);
                    this.manager.onLoginSuccess(data);
                    return;
                }

                // 未实名时先进行实名认证
                AccountHelper.getInstance().showRealNameDialog(this.manager.getGameActivity(), user, pwd, this::verifyRealName);
            }
            catch (Exception e) {
                Logger.error(e);
            }

        }

    }
}
