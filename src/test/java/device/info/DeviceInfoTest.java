/*
 * Checks how DeviceInfo picks the device id and reads telephony values under Robolectric. A
 * readable IMEI is used and saved, otherwise the OAID, otherwise a UUID derived from the Android
 * ID, otherwise a random one. telephony() grants READ_PHONE_STATE before returning the shadow to
 * fill.
 */
package device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zennerel.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceInfoTest extends SdkTest {
    private ShadowTelephonyManager telephony() {
        // Without this grant, the test expects getImsi to give unknown.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return shadowOf(activity.getSystemService(TelephonyManager.class));
    }

    /** The id on a device without IMEI and OAID, once the kept one is forgotten. */
    private String idFromAndroidId(String androidId) throws Exception {
        Field deviceId = DeviceInfo.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        // The cached field, the device.xml file and the OAID are all cleared, so none of them is
        // returned ahead of the Android ID branch.
        deviceId.set(DeviceInfo.getInstance(), "");
        activity.getSharedPreferences("device.xml", Context.MODE_PRIVATE).edit().clear().commit();
        DeviceInfo.getInstance().oaid = "";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return DeviceInfo.getInstance().getDeviceId(activity);
    }

    @Test
    public void deviceIdIsTheImeiAndIsKept() {
        telephony().setImei(0, "861234567890123");
        start();
        assertEquals("861234567890123", activity.getSharedPreferences("device.xml", Context.MODE_PRIVATE).getString("device_id", null));
    }

    @Test
    public void deviceIdIsTheOaidWithoutAValidImei() {
        // With this IMEI the test expects the OAID instead, 32 characters long.
        telephony().setImei(0, "00000000000000");
        start();
        assertEquals(32, DeviceInfo.getInstance().oaid.length());
        assertEquals(DeviceInfo.getInstance().oaid, DeviceInfo.getInstance().getDeviceId(activity));
    }

    @Test
    public void deviceIdIsTheHashedAndroidIdElseARandomUuid() throws Exception {
        start();
        // nameUUIDFromBytes hashes the UTF-8 bytes with MD5 into a type 3 UUID, so the same
        // Android ID always maps to the same id.
        String hashed = UUID.nameUUIDFromBytes("3f2a9c1b7d4e".getBytes("utf8")).toString();
        assertEquals(hashed, idFromAndroidId("3f2a9c1b7d4e"));
        // A second call with nothing cleared must return the kept id unchanged.
        assertEquals(hashed, DeviceInfo.getInstance().getDeviceId(activity));
        assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes("utf8")).toString(), idFromAndroidId("9774d56d682e549c"));
        // Two runs with this Android ID must differ, so here the id is expected to be random.
        assertNotEquals(idFromAndroidId("ababab"), idFromAndroidId("ababab"));
    }

    @Test
    public void telephonyValuesNeedThePhoneStatePermission() {
        start();
        assertEquals("unknown", DeviceInfo.getInstance().getImsi(activity));
        telephony().setImei(0, "861234567890123");
        // getImei for slot 1 is expected to return the value set with setDeviceId, not setImei.
        telephony().setDeviceId(1, "861234567890456");
        telephony().setSubscriberId("460001234567890");
        assertEquals("861234567890123", DeviceInfo.getInstance().getImei(activity, 0));
        assertEquals("861234567890456", DeviceInfo.getInstance().getImei(activity, 1));
        assertEquals("460001234567890", DeviceInfo.getInstance().getImsi(activity));
    }

    @Test
    public void listsTheLauncherPackages() {
        start();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        // A null list gives -1; with a list, the packages are added to it and their count is
        // returned.
        assertEquals(-1, DeviceInfo.getInstance().listLauncherPackages(activity, null));
        List<String> list = new ArrayList<>();
        assertEquals(1, DeviceInfo.getInstance().listLauncherPackages(activity, list));
        assertEquals("com.example.game", list.get(0));
    }
}
