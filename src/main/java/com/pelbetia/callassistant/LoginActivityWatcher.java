/*
 * Tracks the SDK login page for the owning OneKeyLoginController. It records a newly created
 * LoginAuthActivity in owner.activity and cancels the owner's toast when that page pauses. When
 * the page is finally destroyed, it reports cancelled and cleans up.
 */
package com.pelbetia.callassistant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.LoginAuthActivity;

/**
 * 监听 SDK 的 `LoginAuthActivity` 生命周期，页面非配置变更销毁时给出 cancelled 回调。
 */
public final class LoginActivityWatcher implements Application.ActivityLifecycleCallbacks {

    public final OneKeyLoginController owner;

    public LoginActivityWatcher(OneKeyLoginController owner) {
        this.owner = owner;
    }

    @Override public void onActivityCreated(Activity target, Bundle bundle) {
        if (!(target instanceof LoginAuthActivity)) return;
        // Recorded only while requestId is set and loginActive is false.
        if (owner.requestId == null || owner.loginActive) return;
        owner.activity = target;
    }

    @Override public void onActivityStarted(Activity target) {
    }

    @Override public void onActivityResumed(Activity target) {
    }

    @Override public void onActivityPaused(Activity target) {
        if (target != owner.activity) return;
        Toast toast = owner.toast;
        if (toast != null) toast.cancel();
        // Shared ToastState is cleared only when it refers to this owner's toast; if both are
        // null, only the message is reset.
        if (toast == ToastState.currentToast) {
            ToastState.currentToast = null;
            ToastState.currentMessage = null;
        }
    }

    @Override public void onActivityStopped(Activity target) {
    }

    @Override public void onActivitySaveInstanceState(Activity target, Bundle state) {
    }

    @Override public void onActivityDestroyed(Activity target) {
        if (target != owner.activity) return;
        target.isChangingConfigurations();
        owner.activity = null;
        // A destroy caused by a configuration change, such as rotation, is not a cancel, but the
        // recorded activity is still dropped.
        if (owner.pendingResult != null && !target.isChangingConfigurations()) {
            // The pending result is finished before cleanup(true) runs.
            OneKeyLoginController.finishWithDefaults(owner, "cancelled", null, null, null, 14);
            owner.cleanup(true);
        }
    }
}
