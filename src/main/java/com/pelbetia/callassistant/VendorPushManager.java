/*
 * Registers the device with its maker's push service, keeps the resulting token in the
 * lzl_native_runtime preferences, and reports it to /api/me/push/devices. startPush sends Vivo
 * devices through PushTask kind 5 on the single-thread executor and calls registerPush for all
 * others. registerPush picks an SDK by detectVendor; the SDK callbacks hand tokens to saveToken,
 * which stores them and queues PushTask kind 4. The volatile statics pushEnabled and syncKey are
 * shared by all these threads: pushEnabled gates saving and uploading, and syncKey lets a repeated
 * registration for the same session skip the SDK. unregisterPush and turnOffVivoPush clear both
 * flags.
 */
package com.pelbetia.callassistant;

import app.io.VivoTurnOnListener;
import app.io.VivoTurnOffGuard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import channel.VivoTurnOffTask;
import channel.LatchCallback;
import app.ruling.channel.VivoTurnOffHelper;

import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushClient;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tasks.HuaweiTask;
import jobs.PushTask;

import com.pelbetia.callassistant.ui.MainActivity;

import org.json.JSONObject;

public final class VendorPushManager {

    /**
     * Holds the origin|account of the session registration last ran for. It is cleared on every
     * registration failure so the next registerPush starts over.
     */
    public static volatile String syncKey;
    /**
     * Set only by registerPush in the main process and cleared by both turn-off paths; saveToken
     * and uploadDeviceInfo do nothing while it is false.
     */
    public static volatile boolean pushEnabled;
    public static final VendorPushManager instance = new VendorPushManager();
    /**
     * One thread, so queued push tasks run one after another in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Its ready flag stops turnOffVivoPush from calling the SDK twice; the Vivo branch of
     * registerPush resets it before turning push on.
     */
    public static final VivoTurnOffGuard pushSwitch = new VivoTurnOffGuard(new VivoTurnOffHelper(6));

    /**
     * Returns null when no token is cached or there is no device id. When no vendor was saved,
     * detectVendor() fills that field. Any failure, such as the package lookup, is rethrown
     * unchecked through sneakyThrow.
     */
    public static JSONObject buildDevicePayload(Context context, boolean isActive) {
        try {
            NativeRuntimeManager nativeRuntimeManager = NativeRuntimeManager.INSTANCE;
            SharedPreferences preferences = NativeRuntimeManager.getPreferences(context);
            String pushToken = preferences.getString("push_token", null);
            if (pushToken != null) {
                String deviceId = nativeRuntimeManager.getDeviceId(context);
                if (deviceId != null) {
                    return new JSONObject().put("vendor", preferences.getString("push_vendor", detectVendor())).put("device_id", deviceId).put("push_token", pushToken).put("is_active", isActive).put("device_model", Build.MODEL).put("os_version", Build.VERSION.RELEASE).put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                }
                return null;
            }
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Gives short log text: "HTTP 401" for an HttpStatusException with status 401, otherwise only
     * the exception's simple class name.
     */
    public static String describeError(Throwable th) {
        if (th instanceof HttpStatusException) {
            return "HTTP " + ((HttpStatusException) th).statusCode;
        }
        return th.getClass().getSimpleName();
    }

    /**
     * Returns true only when the upload request threw. It returns false after a successful upload
     * and also when nothing was sent: push off, no session, no payload, or an unchanged sync key.
     */
    public static boolean uploadDeviceInfo(Context context) {
        JSONObject payload;
        boolean result;
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            if (pushEnabled) {
                NativeRuntimeManager nativeRuntimeManager = NativeRuntimeManager.INSTANCE;
                NativeCredentials session = nativeRuntimeManager.getSession(context);
                if (session != null && (payload = buildDevicePayload(context, true)) != null) {
                    // Combines origin, account and token; for origin o, account a and token t the
                    // key is o|a|t. A change in any part forces a new upload.
                    String syncedKey = session.origin + "|" + session.account + "|" + payload.getString("push_token");
                    if (!Intrinsics.areEqual(NativeRuntimeManager.getPreferences(context).getString("push_synced", null), syncedKey)) {
                        try {
                            NativeRuntimeManager.sendApiRequest(context, session, "/api/me/push/devices", payload, 32);
                            // Records the key only if the same session is still logged in after
                            // the request, so an account switch during the upload is sent again
                            // later.
                            if (Intrinsics.areEqual(nativeRuntimeManager.getSession(context), session)) {
                                NativeRuntimeManager.getPreferences(context).edit().putString("push_synced", syncedKey).commit();
                                if (Intrinsics.areEqual(payload.optString("vendor"), "vivo")) {
                                    Log.i("VendorPush", "Vivo Push 设备信息上报成功");
                                }
                            }
                            result = false;
                        } catch (Throwable error) {
                            if (Intrinsics.areEqual(payload.optString("vendor"), "vivo")) {
                                Log.w("VendorPush", "Vivo Push 设备信息上报失败: " + describeError(error));
                            }
                            result = true;
                        }
                        return result;
                    }
                    return false;
                }
                return false;
            }
            return false;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Clears the flags first, so a token callback that arrives during turn-off is ignored by
     * saveToken.
     */
    public static void turnOffVivoPush(Context context, Function0 onDone) {
        pushEnabled = false;
        syncKey = null;
        VivoTurnOffGuard guard = pushSwitch;
        VivoTurnOffHelper logger = (VivoTurnOffHelper) guard.holder;
        // A repeated call while ready is set skips the SDK call but still clears the preferences
        // and invokes onDone.
        if (guard.ready) {
            logger.log("Vivo Push 已请求关闭，跳过重复调用");
        } else {
            guard.ready = true;
            CountDownLatch countDownLatch = new CountDownLatch(1);
            try {
                // lets the compiler accept the InterruptedException handler below
                if (false) {
                    throw (InterruptedException) null;
                }
                // The SDK result goes through InterceptionStore and LatchCallback together with
                // the latch. guard.payload is then called with the latch, and a false result is
                // logged as a timeout, after which turn-off continues.
                LatchCallback latchCallback = new LatchCallback(guard, 2, countDownLatch);
                PushClient.getInstance(context).turnOffPush(new InterceptionStore(5, latchCallback));
                if (!((Boolean) ((Function1) guard.payload).invoke(countDownLatch)).booleanValue()) {
                    logger.log("Vivo Push turnOffPush 等待超时（3 秒），继续退出");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the wait consumed, so code further up can still
                // see it.
                Thread.currentThread().interrupt();
                logger.log("Vivo Push turnOffPush 等待中断，继续退出");
            } catch (Exception e) {
                logger.log("Vivo Push turnOffPush 异常: " + e.getClass().getSimpleName());
            }
        }
        // Reached after success, timeout, interruption or an Exception, so the token, vendor and
        // sync key are removed before onDone runs.
        context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).edit().remove("push_token").remove("push_vendor").remove("push_synced").commit();
        onDone.invoke();
    }

    /**
     * Ignores the token unless consent is given, a session exists, the token is not blank and
     * pushEnabled is set. It removes push_synced so uploadDeviceInfo cannot skip the new token as
     * already synced.
     */
    public static void saveToken(Context context, String vendor, String token) {
        Intrinsics.checkNotNullParameter(context, "context");
        NativeRuntimeManager nativeRuntimeManager = NativeRuntimeManager.INSTANCE;
        if (NativeRuntimeManager.isConsentGiven(context)) {
            if (nativeRuntimeManager.getSession(context) != null && token != null && !StringsKt.isBlank(token)) {
                if (pushEnabled) {
                    NativeRuntimeManager.getPreferences(context).edit().putString("push_token", StringsKt.trim(token).toString()).putString("push_vendor", vendor).remove("push_synced").commit();
                    if (vendor.equals("vivo")) {
                        Log.i("VendorPush", "Vivo Push RegID 已缓存，开始上报设备信息");
                    }
                    executor.execute(new PushTask(context, 4));
                    return;
                }
                return;
            }
        }
    }

    /**
     * Maps manufacturer names to push families. For example "OnePlus" lowercases to oneplus and
     * returns oppo. Unlisted makers, such as huawei or honor, come back as their lowercase name,
     * which registerPush and unregisterPush then match directly.
     */
    public static String detectVendor() {
        String manufacturer = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
        Locale locale = Locale.ROOT;
        String lowerCase = manufacturer.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        switch (lowerCase) {
            case "oneplus":
            case "realme":
            case "oppo":
                return "oppo";
            case "xiaomi":
            case "mi":
            case "redmi":
            case "poco":
                return "xiaomi";
            case "iqoo":
            case "vivo":
                return "vivo";
            default:
                return lowerCase;
        }
    }

    /**
     * Vivo setup is queued as PushTask kind 5 on the executor, while every other vendor registers
     * on the calling thread with the application context.
     */
    public final void startPush(ContextWrapper wrapper) {
        Context applicationContext = wrapper.getApplicationContext();
        if (detectVendor().equals("vivo")) {
            executor.execute(new PushTask(applicationContext, 5));
        } else {
            Intrinsics.checkNotNull(applicationContext);
            registerPush(applicationContext);
        }
    }

    public final void registerPush(Context context) {
        String processName;
        NativeRuntimeManager nativeRuntimeManager = NativeRuntimeManager.INSTANCE;
        NativeCredentials session = nativeRuntimeManager.getSession(context);
        // Without a session nothing is registered and the flags stay as they are.
        if (session == null) {
            return;
        }
        // Looks up this process's name by pid. Push is set up only when that name equals the
        // package name, or when it cannot be found, so other app processes leave everything
        // untouched.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = context.getSystemService(ActivityManager.class).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo;
            while (true) {
                if (!it.hasNext()) {
                    runningAppProcessInfo = null;
                    break;
                }
                runningAppProcessInfo = it.next();
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    break;
                }
            }
            if (runningAppProcessInfo != null) {
                processName = runningAppProcessInfo.processName;
            } else {
                processName = null;
            }
        } else {
            processName = null;
        }
        if (processName == null || processName.equals(context.getPackageName())) {
            pushEnabled = true;
            String sessionKey = session.origin + "|" + session.account;
            // Same session as last time: the SDK is skipped and only PushTask kind 4 is queued.
            if (Intrinsics.areEqual(syncKey, sessionKey)) {
                executor.execute(new PushTask(context, 4));
                return;
            }
            // Set before the SDK calls, so a repeat call for this session takes the shortcut
            // above; the failure paths reset it to null.
            syncKey = sessionKey;
            Throwable error = null;
            try {
                // Each branch runs only when its vendor's configured ids are non-blank. Vendors
                // matching no case register nothing but still reach the PushTask below.
                switch (detectVendor()) {
                    case "huawei":
                        if (!StringsKt.isBlank("YOUR_HUAWEI_APP_ID")) {
                            executor.execute(new PushTask(this, context, 6));
                            break;
                        }
                        break;
                    case "xiaomi":
                        if (!StringsKt.isBlank("YOUR_XIAOMI_APP_ID") && !StringsKt.isBlank("YOUR_XIAOMI_APP_KEY")) {
                            MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                            break;
                        }
                        break;
                    case "oppo":
                        if (!StringsKt.isBlank("YOUR_OPPO_APP_KEY") && !StringsKt.isBlank("YOUR_OPPO_APP_SECRET")) {
                            HeytapPushManager.init(context, false);
                            if (HeytapPushManager.isSupportPush(context)) {
                                HeytapPushManager.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new PushRegistrationCallback(this, context, 2));
                                break;
                            }
                        }
                        break;
                    case "vivo":
                        if (!StringsKt.isBlank("YOUR_VIVO_APP_ID") && !StringsKt.isBlank("YOUR_VIVO_APP_KEY")) {
                            // Resets the turn-off guard so that a later turnOffVivoPush calls the
                            // SDK again.
                            pushSwitch.ready = false;
                            PushClient.getInstance(context).initialize(new PushConfig.Builder().agreePrivacyStatement(true).build());
                            Log.i("VendorPush", "Vivo Push 初始化完成，开始 turnOnPush");
                            PushClient.getInstance(context).turnOnPush(new VivoTurnOnListener(context, this, 16, false));
                            break;
                        }
                        // Vivo registration did not start, so syncKey is cleared to let a later
                        // call try again.
                        syncKey = null;
                        Log.w("VendorPush", "Vivo Push 未配置 VIVO_PUSH_APP_ID/VIVO_PUSH_APP_KEY，跳过初始化");
                        break;
                    case "honor":
                        if (!StringsKt.isBlank("YOUR_HONOR_APP_ID") && HonorPushClient.getInstance().checkSupportHonorPush(context)) {
                            HonorPushClient.getInstance().init(context, false);
                            HonorPushClient.getInstance().getPushToken(new PushRegistrationCallback(this, context, 0));
                            break;
                        }
                        break;
                }
            } catch (Throwable th) {
                error = th;
            }
            // Any exception thrown by an SDK also clears syncKey. PushTask kind 4 is queued
            // afterwards whether or not one was thrown.
            if (error != null) {
                syncKey = null;
                if (detectVendor().equals("vivo")) {
                    Log.e("VendorPush", "Vivo Push 初始化或注册异常: ".concat(error.getClass().getSimpleName()));
                }
            }
            executor.execute(new PushTask(context, 4));
        }
    }

    /**
     * For Vivo, only push_route is removed here, and onDone goes to VivoTurnOffTask instead of
     * being invoked directly, after which the method returns.
     */
    public final void unregisterPush(MainActivity context, Function0 onDone) {
        pushEnabled = false;
        syncKey = null;
        if (detectVendor().equals("vivo")) {
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNull(applicationContext);
            applicationContext.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).edit().remove("push_route").commit();
            executor.execute(new VivoTurnOffTask(applicationContext, 14, onDone));
            return;
        }
        try {
            switch (detectVendor()) {
                case "oppo":
                    HeytapPushManager.unRegister();
                    break;
                case "honor":
                    HonorPushClient.getInstance().deletePushToken(new NativeRuntimeManager());
                    break;
                case "xiaomi":
                    MiPushClient.unregisterPush(context);
                    break;
                case "huawei":
                    // Huawei removal is only queued, so it may finish after the preferences below
                    // are cleared and onDone has run.
                    executor.execute(new HuaweiTask(this, 8, context));
                    break;
            }
        } catch (Throwable th) {
            // An SDK failure still clears the stored push data below.
        }
        // Unlike the Vivo path, this clears push_route together with the token fields, all in one
        // commit.
        context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).edit().remove("push_token").remove("push_vendor").remove("push_synced").remove("push_route").commit();
        onDone.invoke();
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
