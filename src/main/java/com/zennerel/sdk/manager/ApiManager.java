/*
 * Sends every SDK request to the server. The service-level request merges the call's fields into
 * the shared parameters and builds the URL from the service name, domain, appId and config. The
 * other request does the network work and routes the reply to the callback. domain and baseParams
 * come from MergeManager.init, which must run before any request.
 */
package com.zennerel.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.zennerel.sdk.interfaces.api.IApiCallback;
import com.zennerel.sdk.utils.Logger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

public final class ApiManager {
    private static ApiManager instance;

    /**
     * MergeManager.init replaces this with the app and device fields sent in every request.
     */
    public JSONObject baseParams = new JSONObject();
    public String domain;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * 以 baseParams 加上 fields 请求服务 service，地址形如 ussignin 请求
     */
    public void request(String service, JSONObject fields, IApiCallback callback) throws Exception {
        // Copying through a string keeps the shared baseParams untouched by the puts below; a
        // field that shares a base key overrides it for this call only.
        JSONObject params = new JSONObject(baseParams.toString());
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, fields.get(key));
        }
        MergeManager manager = MergeManager.getInstance();
        // Example: uslogin with appId 1001, channel 12 and package 34 gives path
        // uslogin/1001/12/34, and the host becomes uslogin followed by a dot and the domain.
        String path = service + "/" + manager.appId + "/" + manager.config.getChannelId() + "/" + manager.config.getPackageId();
        request(params, callback, "https://" + service + "." + domain + "/" + path, path);
    }

    /**
     * 在子线程中 POST params，结果回到主线程
     */
    public void request(final JSONObject params, final IApiCallback callback, final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                String data = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(params.toString().getBytes("UTF-8"));
                    out.close();
                    // The \A delimiter makes next() return the whole stream as one token; an error
                    // status of 400 or above makes getInputStream throw, which lands in the catch.
                    String body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    connection.disconnect();
                    Logger.log(path + " : " + body);
                    JSONObject reply = new JSONObject(body);
                    msg = reply.optString("msg");
                    // Only code 0 counts as success, and a missing code reads as -1; otherwise
                    // data stays null, and that is what selects onFailed below.
                    if (reply.optInt("code", -1) == 0) {
                        JSONObject result = reply.optJSONObject("data");
                        // A success without a data object still reports {} as text, so onSuccess
                        // never receives null.
                        data = (result == null ? new JSONObject() : result).toString();
                    }
                }
                catch (Exception e) {
                    Logger.error(e);
                    // Every failure, from connecting to parsing, becomes a failure message, so the
                    // worker thread never ends without posting a callback.
                    msg = "网络请求失败 , " + e.getMessage();
                }
                final String resultMsg = msg;
                final String resultData = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultData != null) {
                            callback.onSuccess(resultMsg, resultData);
                        }
                        else {
                            callback.onFailed(resultMsg);
                        }
                    }
                });
            }
        }).start();
    }
}
