/*
 * Base for the SDK tests. Each test gets a fresh test server and activity, and start() runs init
 * with this class as listener, which records login data and result lines. The SDK replies from
 * worker threads through the main looper, so tests wait with runUntil and answer the real-name
 * dialog with confirmRealName.
 */
package com.zennerel.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.models.MergeConfig;

import device.info.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.SdkServerStub;

/** A game's activity and the stand-in server; start() calls init as a game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest implements IMergeListener {
    protected SdkServerStub server;
    protected Activity activity;
    protected String loginData;
    protected final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // DeviceInfo keeps a static instance; clearing it by reflection gives each test fresh
        // device state, while the SDK's own singletons persist and start() overwrites their
        // fields.
        Field instance = DeviceInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new SdkServerStub();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    protected void start() {
        MergeManager.getInstance().init(activity, "1001", new MergeConfig("12", "34", server.domain()), this);
    }

    @Override
    public void onLoginSuccess(String data) {
        loginData = data;
    }

    @Override
    public void onResult(int code, String msg) {
        // Stored as the code, a space, then the message, so tests compare whole lines as text.
        results.add(code + " " + msg);
    }

    /** The player's answer in the real-name dialog once it opens. */
    public static void confirmRealName(String name, String idCard) throws InterruptedException {
        // Waits until the latest dialog is no longer the loading one, which the tests take to be
        // the real-name dialog.
        runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The children follow the order AccountHelper adds them: name first, then ID number.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(idCard);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper, where the SDK's replies land, until done holds (10 s at most). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s limit; sleeping first lets the worker thread post its
        // reply before idle runs it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
