/*
 * Names the class that OaidProvider loads by reflection, and hands out providers bound to a
 * context.
 */
package sdk.base.oaid;

import android.content.Context;

public final class OaidHelper {
    /**
     * 小米手机的系统 OAID 服务
     */
    static final String PROVIDER_CLASS = "com.android.id.impl.IdProviderImpl";

    public static OaidProvider getProvider(Context context) {
        return new OaidProvider(context);
    }

    public static String getSdkInfo() {
        return "OAID service: " + PROVIDER_CLASS + ".getOAID(Context)";
    }
}
