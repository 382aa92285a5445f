/*
 * Gathers app and device identity in a lazily built singleton. The constructor reads the app name,
 * package, version label and OAID, and starts a background thread that fetches a fallback
 * identifier from IdentifierManager. SIM values are read on the first getTelephonyManager call
 * that has permission, then served from fields. getDeviceId combines these sources into one
 * identifier and persists it in the device.xml preferences, so later calls and restarts reuse it.
 * It also lists launcher packages and checks for su-like files.
 */
package device.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.Stack;
import com.nirvana.android.ActivityManager;

import sdk.base.oaid.OaidCallback;
import sdk.base.oaid.OaidHelper;
import sdk.base.oaid.OaidProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile DeviceInfo instance = null;

    /**
     * isRooted returns true as soon as any one of these paths exists, so the order only affects
     * how early the loop stops.
     */
    private static final String[] suPaths = {
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"
    };

    public String appName = "";
    public String bundleId = "";

    /**
     *   版本名称
     */
    public String versionName = "";

    /**
     *   版本名称 & 版本号
     */
    public String appVersion = "";

    /**
     *   oaid
     */
    public String oaid = "unknown";

    /**
     * Holds the cached result of getDeviceId. It is empty until the first call, and any value that
     * isInvalidValue rejects is treated as not yet computed.
     */
    private String deviceId = "";

    /**
     * 后台线程获取的标识，IMEI 和 OAID 都不可用时作为设备标识
     */
    private String fallbackId = "";
    /**
     * Started in the constructor and joined in getDeviceId, so fallbackId is only read after the
     * thread has finished. If the thread failed, fallbackId is still empty at that point.
     */
    private Thread fallbackThread;


    /**
     * Tracks the cache state of the SIM fields below: 0 means not read, 1 means reading is in
     * progress, and 2 means cached.
     */
    private int telephonyState = 0;
    private String phoneNumber = "";
    private String imeiSlot1 = "";
    private String imeiSlot2 = "";
    private String meid = "";
    private String imsi = "";
    private String iccid = "";

    /**
     * Uses ActivityManager.getContext(), so that context must be usable before getInstance is
     * first called. oaid keeps its initial "unknown" until the OAID callback sets it, and
     * getDeviceId treats "unknown" as invalid.
     */
    private DeviceInfo() {
        //获取oaid接口
        initOaid(ActivityManager.getContext());

        this.appName = getAppName(ActivityManager.getContext());
        this.bundleId = getBundleId(ActivityManager.getContext());
        this.versionName = getVersionName(ActivityManager.getContext());
        getVersionCode(ActivityManager.getContext());
        this.appVersion = getVersionLabel(ActivityManager.getContext());

        // Runs IdentifierManager.getIdentifier off the calling thread. On failure it prints the
        // stack trace and leaves fallbackId empty.
        fallbackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 在异步线程中获取备用标识
                    IdentifierManager.IdentifierResult result = IdentifierManager.getIdentifier(ActivityManager.getContext());
                    fallbackId = result.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fallbackThread.start();
    }

    /**
     * 尝试获取oaid
     */
    private void initOaid(Context context)
    {
        // When OAID is unsupported, oaid is set to empty instead of staying "unknown"; getDeviceId
        // rejects both. The callback writes the field from whatever thread the provider calls back
        // on.
        OaidProvider oaidProvider = OaidHelper.getProvider(context);
        // 判断是否支持oaid
        boolean supportOAID = oaidProvider.isSupported();
        LogUtil.debug("YYSystem", OaidHelper.getSdkInfo() + "\n" +
                "supportOAID: " + supportOAID);
        if (!supportOAID) {
            oaid = "";
            return;
        }

        try {
            oaidProvider.requestOaid(new OaidCallback() {
                @Override
                public void onOaid(String oaid) {
                    DeviceInfo.this.oaid = oaid;
                    LogUtil.info("YYSystem", "OAID====>" + DeviceInfo.this.oaid);
                }

                @Override
                public void onError(Exception e) {
                    // On error oaid keeps its previous value.
                    LogUtil.error("YYSystem", "onOAIDGetError====>" + e);
                }
            });
        }
        catch (Exception e) {
            LogUtil.error("YYSystem", "GetOaid Exception");
            LogUtil.warn("YYSystem", "Exception Track: " + e);
        }
    }

    /**
     * Returns 0 when the package lookup fails, so the version label then ends in "(0)".
     */
    private int getVersionCode(Context context)
    {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES)
                    .versionCode;
        }
        catch (Exception e) {
            LogUtil.error("YYSystem", "GetAppVersionCode Exception");
            LogUtil.warn("YYSystem", "Exception Track: " + e);
        }

        return versionCode;
    }

    /**
     * Returns "unknown" when the lookup throws or versionName is null.
     */
    private String getVersionName(Context context)
    {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES)
                    .versionName;
        }
        catch (Exception e) {
            LogUtil.error("YYSystem", "GetAppVersionName Exception");
            LogUtil.warn("YYSystem", "Exception Track: " + e);
        }

        return versionName == null ? "unknown" : versionName;
    }

    private String getBundleId(Context context)
    {
        String packageName = null;
        try {
            packageName = context.getPackageName();
        }
        catch (Exception e) {
            LogUtil.error("YYSystem", "GetBundleId Exception");
            LogUtil.warn("YYSystem", "Exception Track: " + e);
        }

        return packageName == null ? "" : packageName;
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each constructing an instance.
     */
    public static DeviceInfo getInstance() {
        if ( instance == null ) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null without READ_PHONE_STATE or on any exception, and then every SIM getter returns
     * its "unknown" default. The first successful call fills the SIM fields once; telephonyState
     * is never reset, so those values are not refreshed afterwards.
     */
    private TelephonyManager getTelephonyManager(Context context)
    {
        TelephonyManager manager;
        try {
            // 对于6.0及以上的权限问题，如果没有授予READ_PHONE_STATE权限，只能取出来空值或是默认值
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtil.warn("YYSystem", "TelephonyManager" + ", " +
                        "Permission Denied. ");
                return null;
            }

            manager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e) {
            // checkSelfPermission or getSystemService may throw an exception, fall back to null
            return null;
        }

        // 首次获取时缓存所有 sim 卡信息
        if (manager != null && telephonyState == 0) {
            // Set before the getters run, so their own nested getTelephonyManager calls see state
            // 1. They then skip this block and query the manager directly instead of recursing
            // into another caching pass.
            telephonyState = 1;

            phoneNumber = getPhoneNumber(context);
            imeiSlot1 = getImei(context, 0);
            imeiSlot2 = getImei(context, 1);
            meid = getMeid(context);
            imsi = getImsi(context);
            iccid = getIccid(context);

            telephonyState = 2;
        }

        return manager;
    }

    /**
     * Treats null, blank text, the literal strings "unknown" and "null", and a run of fourteen
     * zeros as missing. For example, "  " and "null" are invalid, while "0" is valid.
     */
    static boolean isInvalidValue(String value)
    {
        return value == null || value.trim().length() == 0
                || value.equals("unknown")
                || value.equals("null")
                || value.equals("00000000000000");
    }

    /**
     * Formats the name and code as "name(code)", e.g. versionName "1.2.0" with versionCode 15
     * gives "1.2.0(15)". The default locale only affects how the digits of the code are rendered.
     */
    public String getVersionLabel(Context context)
    {
        return String.format(
                Locale.getDefault(),
                "%s(%d)",
                getVersionName(context),
                getVersionCode(context)
        );
    }

    /**
     *   返回 sim卡的 iccid
     */
    public String getIccid(Context context) 
    {
        // Calls getTelephonyManager first so the cache is filled. Once the state is 2, the cached
        // field is returned, whatever the first read produced.
        String ret = "unknown";
        TelephonyManager manager = getTelephonyManager(context);
        if (telephonyState == 2) {
            ret = iccid;
        }
        else if (manager != null) {
            try {
                ret = manager.getSimSerialNumber();
            }
            catch (Exception e) {
                LogUtil.error(
                        "YYSystem",
                        String.format("GetICCID failed, %s ", e.toString())
                );
            }
        }

        return ret;
    }

    /**
     *   返回 sim卡的 imsi
     */
    public String getImsi(Context context) 
    {
        String ret = "unknown";
        TelephonyManager manager = getTelephonyManager(context);
        if (telephonyState == 2) {
            ret = imsi;
        }
        else if (manager != null) {
            try {
                ret = manager.getSubscriberId();
            }
            catch (Exception e) {
                LogUtil.error(
                        "YYSystem",
                        String.format("GetIMSI failed, %s ", e.toString())
                );
            }
        }

        return ret;
    }

    /**
     *   返回 唯一标识号。按 imei, oaid, 备用标识, android_id 的顺序， 找到一个就返回
     *   都没有，则随机产生一个uuid
     */
    public String getDeviceId(Context context)
    {
        // Checks the in-memory value first, then the one persisted in device.xml, and only then
        // derives a new identifier.
        if (!isInvalidValue(deviceId)) {
            return deviceId;
        }

        SharedPreferences config = context.getSharedPreferences("device.xml", Context.MODE_PRIVATE);
        String deviceId = config.getString("device_id", null);
        if (!isInvalidValue(deviceId)) {
            this.deviceId = deviceId;
            return deviceId;
        }

        // On first use, getImei also triggers the SIM caching pass.
        String imeiSlot1 = getImei(context, 0);
        String imeiSlot2 = getImei(context, 1);
        // Blocks until the fallback thread ends, so fallbackId is final before it is compared. If
        // this thread is interrupted, the interrupt flag is restored and selection proceeds with
        // whatever fallbackId holds.
        try {
            // 等后台线程取完备用标识
            fallbackThread.join();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Priority runs slot 1 IMEI, slot 2 IMEI, OAID, then the fallback identifier. For example,
        // without phone permission both IMEIs are "unknown", so a non-empty OAID is chosen.
        if (!isInvalidValue(imeiSlot1)) {
            this.deviceId = imeiSlot1;
        }
        else if (!isInvalidValue(imeiSlot2)) {
            this.deviceId = imeiSlot2;
        }
        else if (!isInvalidValue(this.oaid)) {
            this.deviceId = this.oaid;
        }
        else if (!isInvalidValue(this.fallbackId)) {
            this.deviceId = this.fallbackId;
        }

        if (isInvalidValue(this.deviceId)) {

            // The Android ID is only ever used as the seed of a name-based UUID, never stored raw.
            String androidId = getAndroidId(context);
            // skip the known bad android id 9774d56d682e549c
            if (!isInvalidValue(androidId) && !"9774d56d682e549c".equals(androidId)) {
                // androidId 包含超过2种不同字符时，进行hash生成一个新的ID
                Map<Character, Integer> map = new HashMap<Character, Integer>();
                // Counts occurrences per character, but only the number of distinct characters
                // (map.size()) decides. For example, "aaaa" and "abab" are rejected, while "abc1"
                // is hashed.
                for(int i = 0; i < androidId.length(); i++){
                    char tempchar = androidId.charAt(i);
                    Integer value = map.get(tempchar);
                    if (value != null) {
                        map.put(tempchar, value + 1);
                    } else {
                        map.put(tempchar, 1);
                    }
                }

                if (map.size() > 2) {
                    try {
                        // nameUUIDFromBytes returns the same UUID for the same Android ID, so this
                        // branch is reproducible even without the stored value.
                        this.deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isInvalidValue(this.deviceId)) {
                // This random UUID stays stable only because it is persisted below.
                this.deviceId = UUID.randomUUID().toString();
            }
        }

        // commit() writes synchronously, so the chosen value, whichever source it came from, is on
        // disk before it is returned.
        config.edit().putString("device_id", this.deviceId).commit();
        return this.deviceId;
    }

    //应用名称
    public String getAppName(Context context)
    {
        String appName = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // An exception leaves appName null, which is returned as "".
            appName = String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
        }
        catch (Exception e) {
            LogUtil.error("YYSystem", "GetAppName Exception");
            LogUtil.warn("YYSystem", "Exception Track: " + e);
        }

        return appName == null ? "" : appName;
    }

    /**
     *   返回 sim卡的 meid
     */
    public String getMeid(Context context) 
    {
        // Below API 26, reads the ril.cdma.meid system property by reflection on
        // android.os.SystemProperties. An empty property leaves "unknown".
        String ret = "unknown";
        TelephonyManager manager = getTelephonyManager(context);
        if (telephonyState == 2) {
            ret = meid;
        }
        else if (manager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // getMeid require api level 26
                    ret = manager.getMeid();
                }
                else {
                    try {
                        @SuppressLint("PrivateApi")
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class, String.class);
                        String meid = (String) (get.invoke(null, "ril.cdma.meid", ""));
                        if(!TextUtils.isEmpty(meid)) {
                            ret = meid;
                        }
                    } catch (NoSuchMethodException
                            | IllegalAccessException
                            | InvocationTargetException
                            | ClassNotFoundException e) {
                        e.printStackTrace();
                        LogUtil.error("YYSystem",
                                String.format("GetMeid, failed , %s", e.getMessage()));
                    }
                }
            }
            catch (Exception e) {
                LogUtil.error(
                        "YYSystem",
                        String.format("GetMeid failed, %s ", e.toString())
                );
            }
        }

        return ret;
    }

    /**
     *   返回 sim卡的 phone number
     */
    public String getPhoneNumber(Context context) 
    {
        // Exceptions here are swallowed without logging, leaving "unknown".
        String ret = "unknown";
        TelephonyManager manager = getTelephonyManager(context);
        if (telephonyState == 2) {
            ret = phoneNumber;
        }
        else if (manager != null) {
            try {
                ret = manager.getLine1Number();
            }
            catch (Exception ignored) {
            }
        }

        return ret;
    }

    /**
     *   罗列 launcher 类型包名
     */
    public int listLauncherPackages(Context context, List<String> list)
    {
        // Returns -1 when the package manager or list is null, or when the query throws. Otherwise
        // it returns the list's size after adding, which includes any entries the caller had
        // already put in the list. Names are added once per launcher activity, so a package can
        // appear more than once.
        String hint = null;

        PackageManager pm = context.getPackageManager();
        if ( pm != null ) {
            if ( list == null ) {
                return -1;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                List<ResolveInfo> lists = pm.queryIntentActivities(intent, 0);
                for ( int i = 0; i < lists.size(); ++i ) {
                    String pkgName = lists.get(i).activityInfo.packageName;
                    list.add(pkgName);
                }

                LogUtil.info("YYSystem", "list size:" + list.size());
                return list.size();
            }
            catch (Exception ignored) {}

            // Reached only when the query or the loop threw.
            hint = "get ResolveInfo is null";
        }
        else {
            hint = "get PackageManager is null";
        }

        LogUtil.error("YYSystem", hint);
        return -1;
    }

    public String getAndroidId(Context context)
    {
        // Returns "unknown" only if the call throws; any value it returns is passed through
        // unchanged.
        String androidId = "unknown";
        try {
            androidId = Stack.secureGetString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception ignored) {
        }

        return androidId;
    }

    /**
     *   返回 imei
     */
    public String getImei(Context context, int slot) 
    {
        // Slot 1 uses reflective getDeviceId(int) with index 1. Any other slot is treated as slot
        // 0, which uses reflective getImei(int) on API 26 and above and Stack.getDeviceId below
        // it.
        String imei = "unknown";
        TelephonyManager manager = getTelephonyManager(context);
        if (telephonyState == 2) {
            if ( slot == 1 ) {
                imei = imeiSlot2;
            }
            else {
                imei = imeiSlot1;
            }
        }
        else if (manager != null) {
            try {
                if ( slot == 1 ) {
                    Method method = manager.getClass().getMethod("getDeviceId", int.class);
                    imei = (String)method.invoke(manager, 1);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Method method = manager.getClass().getMethod("getImei", int.class);
                    imei = (String) method.invoke(manager, 0);
                }
                else {
                    imei = Stack.getDeviceId(manager);
                }
            }
            catch (Exception e) {
                LogUtil.error(
                        "YYSystem",
                        String.format("GetImeiN %d, failed, %s ", slot, e.toString())
                );
            }
        }

        return imei;
    }

    public boolean isRooted()
    {
        boolean isRooted = false;
        // The loop stops at the first path that exists.
        for (String path : suPaths) {
            if (new File(path).exists()) {
                isRooted = true;
                break;
            }
        }

        return isRooted;
    }
}
