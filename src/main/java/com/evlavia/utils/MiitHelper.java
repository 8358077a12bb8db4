/*
 * Fetches the device OAID through the MSA identifier SDK and hands it to an AppIdsUpdater.
 * getDeviceIds starts the SDK with this object as listener and logs only the start result and the
 * elapsed milliseconds. The ID arrives later in OnSupport, which reads it, shuts the supplier down
 * and forwards the support flag and the OAID.
 */
package com.evlavia.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;
    private String TAG = "Unity LUA MiitHelper";

    public MiitHelper(AppIdsUpdater callback) {
        this._listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        Log.i(TAG, "getDeviceIds =======================>>>>>");

        long timeb = System.currentTimeMillis();
        int nres = CallFromReflect(cxt);
        long timee = System.currentTimeMillis();
        long offset = timee - timeb;
        Log.i(TAG, "return value: " + nres);
        Log.i(TAG, "return offset: " + offset);
    }

    //reflect
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    //using aar
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier the callback is never invoked, so the caller gets no result at all.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        // The supplier is shut down right after its single read.
        _supplier.shutDown();

        if (this._listener != null) {
            this._listener.OnIdsAvalid(isSupport, oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(boolean isSupport, String oaId);
    }
}
