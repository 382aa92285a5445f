/*
 * Central singleton that keeps the activity, app id, config and listener given to init; other SDK
 * classes read these and call the game back through it. init also sets ApiManager's domain and the
 * baseParams sent with every request, including DeviceInfo's identifiers. The loading dialog is a
 * single field: each show replaces the reference, and dismiss closes only the latest one.
 */
package com.zennerel.sdk.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.nirvana.android.ActivityManager;
import com.zennerel.sdk.ExtraDataCallback;
import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.models.MergeConfig;
import com.zennerel.sdk.models.MergeUserExtraData;
import com.zennerel.sdk.utils.Logger;

import device.info.DeviceInfo;

import org.json.JSONObject;

public final class MergeManager {
    private static MergeManager instance;

    public String appId;
    public MergeConfig config;
    /**
     * Never assigned in this class; the role-report tests expect it to hold the last role passed
     * to submitExtraData.
     */
    public MergeUserExtraData userExtraData;

    private Activity gameActivity;
    private IMergeListener listener;
    private ProgressDialog loadingDialog;

    public static synchronized MergeManager getInstance() {
        if (instance == null) {
            instance = new MergeManager();
        }
        return instance;
    }

    /**
     * SDK 入口：游戏启动时调用
     */
    public void init(Activity activity, String appId, MergeConfig config, IMergeListener listener) {
        this.gameActivity = activity;
        this.appId = appId;
        this.config = config;
        this.listener = listener;
        ActivityManager.setContext(activity.getApplicationContext());

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        ApiManager apiManager = ApiManager.getInstance();
        // domain is set outside the try, so it is in place even if building baseParams throws;
        // baseParams then keeps its previous value.
        apiManager.domain = config.getDomain();
        try {
            apiManager.baseParams = new JSONObject()
                    .put("appId", appId)
                    .put("channelId", config.getChannelId())
                    .put("packageId", config.getPackageId())
                    .put("deviceId", deviceInfo.getDeviceId(activity))
                    .put("oaid", deviceInfo.oaid)
                    .put("bundleId", deviceInfo.bundleId)
                    .put("appVersion", deviceInfo.appVersion);
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    public void submitExtraData(MergeUserExtraData extraData) {
        try {
            // Asks usrole for the role's create time and gives the callback this same object,
            // which the tests expect to gain that time.
            ApiManager.getInstance().request("usrole", extraData.toJson(), new ExtraDataCallback(this, extraData));
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public void showLoadingDialog(Activity activity, String msg) {
        // Indeterminate and not cancelable, so the player cannot close it; only
        // dismissLoadingDialog does.
        loadingDialog = ProgressDialog.show(activity, null, msg, true, false);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards straight to the listener given to init; called before init, listener is still null.
     */
    public void onResult(int code, String msg) {
        listener.onResult(code, msg);
    }

    public void onLoginSuccess(String data) {
        listener.onLoginSuccess(data);
    }
}
