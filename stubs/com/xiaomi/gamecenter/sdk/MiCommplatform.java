// Stand-in for the Xiaomi game-center SDK (sign-in and billing service, which cannot be had
// here). Login answers 0 with an account of this device and a new session; pay answers unpaid
// unless a test sets payResult; exit answers 10001, as a user who confirms.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Process;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {

    /** The pay answer: -18003 (unpaid). Only a test's own call sets another. */
    public static int payResult = -18003;

    private static final MiCommplatform instance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onMainActivityCreate(Activity activity) {
        System.out.println("MiCommplatform: main activity " + activity.getClass().getName());
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String uid = String.valueOf(Process.myUid());
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString(), "player" + uid));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        System.out.println("MiCommplatform: pay " + buyInfo);
        listener.finishPayProcess(payResult);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
