/*
 * Loads the class named in OaidHelper and calls its getOAID(Context) on a new instance by
 * reflection, answering the callback synchronously.
 */
package sdk.base.oaid;

import android.content.Context;

public final class OaidProvider {
    private final Context context;

    OaidProvider(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        try {
            // Only checks that the class loads, not that getOAID exists.
            Class.forName(OaidHelper.PROVIDER_CLASS);
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void requestOaid(OaidCallback callback) {
        String oaid;
        try {
            Class<?> provider = Class.forName(OaidHelper.PROVIDER_CLASS);
            oaid = (String) provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), context);
        }
        catch (Exception e) {
            callback.onError(e);
            return;
        }
        // Called outside the try, so an exception thrown by the callback itself never reaches
        // onError.
        callback.onOaid(oaid);
    }
}
