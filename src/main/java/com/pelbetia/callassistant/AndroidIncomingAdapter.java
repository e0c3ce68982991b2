/*
 * Switches the app's incoming-call handling on or off for one activity. It first checks stored
 * consent and, when turning on, also checks call-screening role support and ownership, overlay
 * permission and two phone permissions. setEnabled saves the flag in the "lzl_native_runtime"
 * preferences before registering or unregistering the call-state listener. If registration fails,
 * it rolls the flag back.
 */
package com.pelbetia.callassistant;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidIncomingAdapter {
    private final Activity activity;

    public AndroidIncomingAdapter(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public void dispose() {
    }

    public boolean getSupported() {
        // getSystemService can return null here; the feature then counts as unsupported and
        // isRoleAvailable is never called.
        RoleManager roleManager = this.activity.getSystemService(RoleManager.class);
        return roleManager != null && roleManager.isRoleAvailable("android.app.role.CALL_SCREENING");
    }

    public void setEnabled(
            boolean require, String eventSource) {
        Intrinsics.checkNotNullParameter(eventSource, "eventSource");
        Context context = activity;
        Intrinsics.checkNotNullParameter(context, "context");
        // Consent is required for enabling and for disabling alike; without it nothing is written
        // and the listener is left as it is.
        if (!context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).getBoolean("consent", false)) {
            throw new IllegalStateException("Check failed.");
        }
        if (require) {
            // The checks run in a fixed order and the first failure throws before any preference
            // is written, so a failed enable leaves the stored flag unchanged.
            if (!getSupported() || !Settings.canDrawOverlays(activity)) {
                throw new IllegalStateException("Check failed.");
            }
            // getSupported has just confirmed that a RoleManager exists, so this second lookup is
            // used without a null check.
            if (!activity.getSystemService(RoleManager.class).isRoleHeld("android.app.role.CALL_SCREENING")) {
                throw new IllegalStateException("Check failed.");
            }
            if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                throw new IllegalStateException("Check failed.");
            }
            if (activity.checkSelfPermission("android.permission.ANSWER_PHONE_CALLS") != PackageManager.PERMISSION_GRANTED) {
                throw new IllegalStateException("Check failed.");
            }
        }
        // commit writes synchronously and its boolean result is checked; a failed write throws
        // before the listener is touched.
        if (!context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).edit().putBoolean("incoming_enabled", require).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        if (require) {
            if (!IncomingCallState.registerCallStateListener(activity)) {
                // Resets the flag so the stored state does not say enabled while no listener runs;
                // the result of this reset's commit is not checked.
                context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).edit().putBoolean("incoming_enabled", false).commit();
                throw new IllegalStateException("来电状态监听未能启用");
            }
            return;
        }
        // Disabling reaches this point only after false was committed.
        IncomingCallState.unregisterCallStateListener(activity);
    }
}
