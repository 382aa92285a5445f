/*
 * Posts a role's JSON to the usdata service and only logs the outcome; the game listener never
 * hears about it.
 */
package com.zennerel.sdk;

import com.zennerel.sdk.interfaces.api.IApiCallback;
import com.zennerel.sdk.manager.ApiManager;
import com.zennerel.sdk.models.MergeUserExtraData;
import com.zennerel.sdk.utils.Logger;

public final class ExtraDataSubmitter {
    private static ExtraDataSubmitter instance;

    public static synchronized ExtraDataSubmitter getInstance() {
        if (instance == null) {
            instance = new ExtraDataSubmitter();
        }
        return instance;
    }

    public void submitExtraData(MergeUserExtraData extraData) {
        try {
            // toJson includes roleCreateTime only after it has been set, so a first report may go
            // out without it.
            ApiManager.getInstance().request("usdata", extraData.toJson(), new IApiCallback() {
                @Override
                public void onFailed(String msg) {
                    Logger.log("角色数据提交失败 , " + msg);
                }

                @Override
                public void onSuccess(String msg, String data) {
                    Logger.log("角色数据提交成功");
                }
            });
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }
}
