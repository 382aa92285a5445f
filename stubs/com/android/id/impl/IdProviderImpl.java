package com.android.id.impl;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in of the phone maker's system OAID service (a device's part, test class path only):
 * one random id per device, kept in the device's own preferences.
 */
public class IdProviderImpl {
    public String getOAID(Context context) {
        android.content.SharedPreferences store = context.getSharedPreferences("id_provider", Context.MODE_PRIVATE);
        String oaid = store.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }
}
