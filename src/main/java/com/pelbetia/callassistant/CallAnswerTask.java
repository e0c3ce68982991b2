package com.pelbetia.callassistant;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import kotlin.Result;
import kotlin.ResultKt;

public final class CallAnswerTask implements Runnable {
    public final Throwable failure;
    public final CallRequest request;
    public final Context context;
    public final int n;

    public CallAnswerTask(final CallRequest request, final Context context, final Throwable failure, final int n) {
        this.n = n;
        this.request = request;
        this.context = context;
        this.failure = failure;
    }

    @Override
    public final void run() {
        switch (n) {
            case 0: {
                if (IncomingCallState.inFlightRequest == request) {
                    IncomingCallState.inFlightRequest = null;
                }
                if (IncomingCallState.directAnswerRequest == request && IncomingCallState.canHandle(context)
                        && m3.g_2.a(NativeRuntimeManager.SESSION_MANAGER.getSession(context), request.session)) {
                    AssistantOverlay overlay = IncomingCallState.overlayView;
                    if (overlay != null) {
                        overlay.setBusy(false);
                    }
                    NativeRuntimeManager.showNotice(1, failure == null ? "\u5df2\u8bbe\u7f6e\u540e\u7eed\u6765\u7535\u7531\u52a9\u7406\u63a5\u542c"
                            : "", context);
                    if (failure == null) {
                        IncomingCallState.hideOverlay();
                        IncomingCallState.directAnswerRequest = null;
                    }
                }
                break;
            }
            default: {
                if (IncomingCallState.inFlightRequest == request) {
                    IncomingCallState.inFlightRequest = null;
                }
                if (IncomingCallState.pendingRequest == request && IncomingCallState.assistantActive && IncomingCallState.canHandle(context)
                        && m3.g_2.a(NativeRuntimeManager.SESSION_MANAGER.getSession(context), request.session)) {
                    if (failure != null) {
                        AssistantOverlay overlay = IncomingCallState.overlayView;
                        if (overlay != null) {
                            overlay.setBusy(false);
                        }
                        Log.w("LzlIncoming",
                                "stage=assistant_request_failed type=".concat(failure.getClass().getSimpleName()));
                        NativeRuntimeManager.showNotice(1, "", context);
                    } else {
                        // Only a still ringing call is ended so that it gets forwarded to the assistant.
                        Object ringing;
                        try {
                            ringing = Result.constructor_impl(context.getSystemService(TelephonyManager.class).getCallState() == 1);
                        } catch (Throwable error) {
                            ringing = Result.constructor_impl(ResultKt.createFailure(error));
                        }
                        if (!(Boolean) (Result.isFailure_impl(ringing) ? Boolean.FALSE : ringing)) {
                            IncomingCallState.hideOverlay();
                            IncomingCallState.pendingRequest = null;
                        } else {
                            Object ended;
                            try {
                                ended = Result.constructor_impl(context.getSystemService(TelecomManager.class).endCall());
                            } catch (Throwable error) {
                                ended = Result.constructor_impl(ResultKt.createFailure(error));
                            }
                            if (!(Boolean) (Result.isFailure_impl(ended) ? Boolean.FALSE : ended)) {
                                NativeRuntimeManager.showNotice(1, "\u5df2\u901a\u77e5\u52a9\u7406\uff0c\u8bf7\u5728\u7cfb\u7edf\u6765\u7535\u754c\u9762\u62d2\u63a5\u4ee5\u89e6\u53d1\u547c\u8f6c",
                                        context);
                            }
                            IncomingCallState.hideOverlay();
                            IncomingCallState.pendingRequest = null;
                            if (m3.g_2.a(request.answerMode, "user_answer_directly")) {
                                IncomingCallState.directAnswerRequest = request;
                                IncomingCallState.startDirectAnswer(context, request, true);
                            }
                            if (!u3.f_2.E(request.detail)) {
                                IncomingCallState.executor.execute(new CallRequestTask(context, request, 0));
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
