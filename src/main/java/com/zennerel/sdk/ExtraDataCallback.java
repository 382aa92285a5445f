/*
 * Handles the server's reply to a game-role data report. On success it copies the returned
 * roleCreateTime into the reported data. On either outcome it stores that data on the MergeManager
 * and passes it to ExtraDataSubmitter.
 */
package com.zennerel.sdk;

import com.zennerel.sdk.interfaces.api.IApiCallback;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.models.MergeUserExtraData;
import com.zennerel.sdk.utils.Logger;

import org.json.JSONObject;

public final class ExtraDataCallback implements IApiCallback {
    public final MergeManager manager;
    public final MergeUserExtraData extraData;

    public ExtraDataCallback(MergeManager manager, MergeUserExtraData extraData) {
        this.manager = manager;
        this.extraData = extraData;
    }

    @Override
    public final void onFailed(String msg) {
        Logger.log("游戏角色信息上报失败 , " + msg);
        this.manager.userExtraData = this.extraData;
        ExtraDataSubmitter.getInstance().submitExtraData(this.manager.userExtraData);
    }

    @Override
    public final void onSuccess(String msg, String data) {
        Logger.log("游戏角色信息上报成功");
        try {
            // If the response is not JSON or lacks roleCreateTime, the exception is only logged,
            // and the data is still stored and resubmitted below without a creation time.
            String roleCreateTime = new JSONObject(data).getString("roleCreateTime");
            this.extraData.setRoleCreateTime(roleCreateTime);
        }
        catch (Exception e) {
            Logger.error(e);
        }

        this.manager.userExtraData = this.extraData;
        ExtraDataSubmitter.getInstance().submitExtraData(this.manager.userExtraData);
    }
}
