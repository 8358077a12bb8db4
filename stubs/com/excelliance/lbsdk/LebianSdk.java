// Stand-in for the Lebian update SDK, which SystemUtils.CheckLB finds by name: it shows that an
// update check was asked.
package com.excelliance.lbsdk;

import android.content.Context;

public class LebianSdk {

    public static void queryUpdate(Context context, Object callback, Object param) {
        System.out.println("LebianSdk: update check asked for " + context.getPackageName());
    }
}
