/*
 * Receives push-token results from the Honor, Vivo and OPPO push SDKs through one class. A usable
 * token goes to VendorPushManager.saveToken under the vendor name "honor", "vivo" or "oppo".
 * Failure callbacks, a non-zero OPPO code and an empty Vivo RegID all clear
 * VendorPushManager.syncKey, so the next registerPush runs SDK registration again instead of
 * taking its already-registered shortcut. kind matters only in onSuccess: 0 reads the argument as
 * an Honor token, and any other value reads it as a Vivo RegID. The status and unregister
 * callbacks are left empty.
 */
package com.pelbetia.callassistant;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.vivo.push.listener.IPushQueryActionListener;

import kotlin.text.StringsKt;

public final class PushRegistrationCallback implements HonorPushCallback, IPushQueryActionListener, ICallBackResultService {
    public final int kind;
    public final Context context;

    public PushRegistrationCallback(VendorPushManager vendorPushManager, Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void onError(int errorCode, String errorString, String requestId, String token) {
        VendorPushManager.syncKey = null;
    }

    @Override
    public void onFail(Object result) {
        // The failure code arrives as an Object; anything that is not a Number throws
        // ClassCastException here.
        int code = ((Number) result).intValue();
        VendorPushManager.syncKey = null;
        Log.w("VendorPush", "Vivo Push 获取 RegID 失败: code=" + code);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        VendorPushManager.syncKey = null;
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
    }

    @Override
    public void onGetPushStatus(int code, int status) {
    }

    @Override
    public void onRegister(int code, String token, String packageName, String appId) {
        // OPPO reports success as code 0; any other code is treated as failure.
        if (code == 0) {
            VendorPushManager.saveToken(this.context, "oppo", token);
        } else {
            VendorPushManager.syncKey = null;
        }
    }

    @Override
    public void onSetPushTime(int code, String result) {
    }

    @Override
    public void onUnRegister(int code, String packageName, String appId) {
    }

    @Override
    public void onSuccess(Object data) {
        switch (this.kind) {
            case 0:
                String token = (String) data;
                VendorPushManager.saveToken(this.context, "honor", token);
                return;
            default:
                String regId = (String) data;
                // A null or blank RegID counts as a failure, so syncKey is cleared rather than an
                // empty token being stored.
                if (regId != null && !StringsKt.isBlank(regId)) {
                    Log.i("VendorPush", "Vivo Push 获取 RegID 成功");
                    VendorPushManager.saveToken(this.context, "vivo", regId);
                    return;
                } else {
                    VendorPushManager.syncKey = null;
                    Log.w("VendorPush", "Vivo Push 获取 RegID 为空");
                    return;
                }
        }
    }
}
