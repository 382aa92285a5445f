/*
 * Runs the login flows end to end against the test server through SdkTest. A new phone is verified
 * by SMS, answers the real-name dialog and logs in, after which its saved password logs in with no
 * dialog. Empty real-name input, a wrong code, an empty phone and an unreachable host each end in
 * a failure toast or a 404103 result.
 */
package com.zennerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.zennerel.sdk.manager.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTest {
    private void loginNewPhone(String name) throws InterruptedException {
        start();
        AccountHelper.getInstance().sendSmsCode("13800138000");
        // The server keeps the code it sends, so the test reads it back; waiting for the success
        // toast makes sure the code is stored first.
        runUntil(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        AccountHelper.getInstance().loginByPhone("13800138000", server.smsCode("13800138000"));
        confirmRealName(name, "110101199003071234");
    }

    @Test
    public void newPhoneIsRealNamedThenLogsInDirectly() throws Exception {
        loginNewPhone("张三");
        runUntil(() -> loginData != null);
        String pwd = new JSONObject(loginData).getString("pwd");
        SharedPreferences saved = activity.getSharedPreferences("GameEmergency", 0);
        assertEquals("13800138000", saved.getString("username", null));
        assertEquals(pwd, saved.getString("password", null));

        loginData = null;
        AccountHelper.getInstance().login("13800138000", pwd);
        runUntil(() -> loginData != null);
        // The latest dialog being a ProgressDialog means no real-name dialog followed this second
        // login.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertTrue(results.isEmpty());
    }

    @Test
    public void emptyRealNameIsRefused() throws Exception {
        loginNewPhone("");
        runUntil(() -> !results.isEmpty());
        assertEquals("[404103 登录失败 , 姓名和身份证号不能为空]", results.toString());
    }

    @Test
    public void refusedRequestsToastAndFailTheLogin() throws Exception {
        start();
        AccountHelper.getInstance().sendSmsCode("");
        runUntil(() -> "短信验证码发送失败 , 手机号不能为空".equals(ShadowToast.getTextOfLatestToast()));
        AccountHelper.getInstance().loginByPhone("13800138000", "000000");
        runUntil(() -> !results.isEmpty());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("404103 登录失败 , 验证码错误", results.get(0));

        // The test expects nothing to answer on this port, so ApiManager's catch turns the error
        // into a network-failure message.
        ApiManager.getInstance().domain = "sdk.test:1";
        AccountHelper.getInstance().login("nobody", "secret");
        runUntil(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("404103 登录失败 , 网络请求失败"));
    }
}
