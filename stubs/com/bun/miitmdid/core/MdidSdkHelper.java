// Stand-in for the MSA OAID SDK: answers at once with an OAID derived from this device's
// Android id and build fingerprint.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes((androidId + Build.FINGERPRINT).getBytes()).toString();
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public void shutDown() {
            }
        });
        return 0;
    }
}
