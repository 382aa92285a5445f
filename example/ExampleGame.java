/*
 * Drives the SDK in the order a game would, as one Robolectric test. It calls init, requests an
 * SMS code and logs in by phone with the code the server recorded. It then answers the real-name
 * dialog and reports a role. Every step waits with runUntil, which idles the main looper where the
 * SDK posts its replies, so the listener methods below have run before the next step reads their
 * results.
 */
import static com.zennerel.sdk.SdkTest.confirmRealName;
import static com.zennerel.sdk.SdkTest.runUntil;

import android.app.Activity;

import com.zennerel.sdk.AccountHelper;
import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.models.MergeConfig;
import com.zennerel.sdk.models.MergeUserExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.SdkServerStub;

/** A game's part, under Robolectric against the stand-in server: mvn -q test -Dtest=ExampleGame */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame implements IMergeListener {
    /**
     * Set only by onLoginSuccess; the test polls it for non-null to know that login, real-name
     * confirmation included, has finished.
     */
    private String loginData;

    @Override
    public void onLoginSuccess(String data) {
        System.out.println("game: login success " + data);
        loginData = data;
    }

    @Override
    public void onResult(int code, String msg) {
        System.out.println("game: result " + code + " " + msg);
    }

    @Test
    public void play() throws Exception {
        SdkServerStub server = new SdkServerStub();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MergeManager.getInstance().init(activity, "1001", new MergeConfig("12", "34", server.domain()), this);

        AccountHelper.getInstance().sendSmsCode("13800138000");
        runUntil(() -> server.smsCode("13800138000") != null);
        AccountHelper.getInstance().loginByPhone("13800138000", server.smsCode("13800138000"));

        confirmRealName("张三", "110101199003071234");
        runUntil(() -> loginData != null);

        MergeUserExtraData role = new MergeUserExtraData("r1", "勇者", "1", "s1", "一区");
        MergeManager.getInstance().submitExtraData(role);
        // Polls the same object that was passed to submitExtraData, so the create time has to be
        // written back onto it rather than returned.
        runUntil(() -> role.getRoleCreateTime() != null);
        System.out.println("game: role create time " + role.getRoleCreateTime());
        server.stop();
    }
}
