/*
 * Sends the SMS-code and login requests for a player. Each request shows the loading dialog,
 * builds a JSON body from the non-null arguments and hands it to ApiManager with a
 * RealNameCallback that keeps the credentials. The real-name dialog collects a name and ID number
 * and passes them, with the user and password, to an IRealNameListener. MergeManager.init must run
 * first, because the dialog uses its game activity and the URL uses its appId and config.
 */
package com.zennerel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennerel.sdk.interfaces.IRealNameListener;
import com.zennerel.sdk.manager.ApiManager;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.utils.Logger;

import org.json.JSONObject;

public final class AccountHelper {
    private static AccountHelper instance;

    public static synchronized AccountHelper getInstance() {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    public void sendSmsCode(String phone) {
        // Sends only the phone, but it reuses the login callback, which then holds a null code and
        // null credentials.
        request("ussms", "发送中···", phone, null, null, null);
    }

    public void loginByPhone(String phone, String smsCode) {
        request("uslogin", "登录中···", phone, smsCode, null, null);
    }

    public void login(String username, String password) {
        request("uslogin", "登录中···", null, null, username, password);
    }

    private void request(String service, String loading, String phone, String smsCode, String username, String password) {
        MergeManager manager = MergeManager.getInstance();
        manager.showLoadingDialog(manager.getGameActivity(), loading);
        try {
            // putOpt skips null values, so a phone login sends only phone and code, and a password
            // login sends only user and pwd.
            JSONObject params = new JSONObject().putOpt("phone", phone).putOpt("code", smsCode).putOpt("user", username).putOpt("pwd", password);
            ApiManager.getInstance().request(service, params, new RealNameCallback(manager, phone, smsCode, username, password));
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 实名认证弹窗：姓名、身份证号，确认后交给 listener
     */
    public void showRealNameDialog(Activity activity, final String user, final String pwd, final IRealNameListener listener) {
        final EditText name = new EditText(activity);
        name.setHint("姓名");
        final EditText idCard = new EditText(activity);
        idCard.setHint("身份证号");
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name);
        form.addView(idCard);
        new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields are trimmed, so whitespace-only input arrives as empty
                        // strings; the dialog is not cancelable, so this button is the only way to
                        // close it.
                        listener.onConfirm(user, pwd, name.getText().toString().trim(), idCard.getText().toString().trim());
                    }
                })
                .show();
    }
}
