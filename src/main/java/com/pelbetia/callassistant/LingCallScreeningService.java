/*
 * Screens calls handed over by the telecom framework. Each call gets its own AtomicBoolean, shared
 * with the early exit, the delayed PendingCallback and the background ScreeningTask, and respond
 * only builds a response for the first caller that claims it. Outgoing calls, calls while no
 * session is available and calls without a usable tel: number are allowed at once without any
 * lookup.
 */
package com.pelbetia.callassistant;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.util.Log;

import app.ruling.channel.PendingCallback;
import tasks.ScreeningTask;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;


/** 系统来电筛查服务。 */
public final class LingCallScreeningService extends CallScreeningService {

    /**
     * Main-thread handler that runs the delayed fallback callback.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static pool of two threads shared by every instance; more screenings than that wait in its
     * queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);

    @Override
    public void onScreenCall(Call.Details details) {
        Intrinsics.checkNotNullParameter(details, "details");
        // A null session makes the call pass straight through below.
        NativeCredentials credentials = NativeRuntimeManager.INSTANCE.getSession(this);
        // 提取号码
        Uri handle = details.getHandle();
        String schemeSpecificPart;
        if (handle != null) {
            String scheme = handle.getScheme();
            // Handles with another scheme, such as sip:, are dropped, so the number becomes empty
            // and the call is allowed; tel:12345 gives 12345 after trimming.
            if (!Intrinsics.areEqual(scheme, "tel")) {
                handle = null;
            }
            if (handle != null) {
                schemeSpecificPart = handle.getSchemeSpecificPart();
            } else {
                schemeSpecificPart = null;
            }
        } else {
            schemeSpecificPart = null;
        }
        if (schemeSpecificPart == null) {
            schemeSpecificPart = "";
        }
        String phoneNumber = StringsKt.trim(schemeSpecificPart).toString();
        int direction = details.getCallDirection();
        boolean isIncoming = direction == Call.Details.DIRECTION_INCOMING;

        // 内存中的状态
        AtomicBoolean isResponded = new AtomicBoolean(false);
        // Early allow: respond with shouldBlock false, claiming the flag so nothing else answers
        // this call.
        if (!isIncoming || credentials == null || StringsKt.isBlank(phoneNumber)) {
            respond(isResponded, this, details, false);
            return;
        }
        Log.i("LzlIncoming", "stage=screening_started");
        // 延迟执行超时回调
        PendingCallback timeoutCallback = new PendingCallback(
                isResponded,
                this,
                details,
                10
        );
        // Fallback fires after 3600 ms on the main thread; the shared flag keeps respond from
        // answering twice.
        mainHandler.postDelayed(timeoutCallback, 3600L);

        ScreeningTask task = new ScreeningTask(
                this,
                credentials,
                phoneNumber,
                isResponded,
                details,
                3
        );
        // The lookup runs on the shared pool, not on the thread that received the call.
        executor.execute(task);
    }

    public static final boolean respond(AtomicBoolean isResponded, LingCallScreeningService service, Call.Details details, boolean shouldBlock) {
        // 原子操作，同时置true
        boolean responded = isResponded.compareAndSet(false, true);
        if (responded) {
            try {
                CallScreeningService.CallResponse.Builder responseBuilder = new CallScreeningService.CallResponse.Builder();
                // Blocking sets both disallow and reject; the call log entry and notification are
                // kept in either case.
                CallScreeningService.CallResponse response = responseBuilder.setDisallowCall(shouldBlock)
                        .setRejectCall(shouldBlock)
                        .setSkipCallLog(false)
                        .setSkipNotification(false)
                        .build();
                service.respondToCall(details, response);
                return true;
            } catch (Exception e) {
                // If the blocking response threw, a default response is sent so the call still
                // gets an answer; the method then returns false.
                if (shouldBlock) {
                    try {
                        CallScreeningService.CallResponse successResponse = new CallScreeningService.CallResponse.Builder().build();
                        service.respondToCall(details, successResponse);
                    } catch (Throwable error) {
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
