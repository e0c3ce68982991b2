/*
 * Bundles one deferred action into a Runnable: the constructor stores a kind code and three
 * untyped arguments, and run switches on the kind and casts the arguments to whatever that branch
 * expects. The branches forward OAID timeouts and results, and answer Flutter Results for the
 * device bridge unless it is detached. Others re-lay out the incoming-call overlay, run a
 * business-cache operation from a channel call and post its reply through the dispatcher's
 * Handler, or handle a call-screening timeout and its receipt. Any unmatched kind emits an event
 * on an EventEmitter's channel. Callers must pass arguments in the order and types the chosen
 * branch casts to, or run throws ClassCastException.
 */
package app.ruling.channel;

import app.io.ChannelDispatcher;
import events.EventEmitter;
import util.OriginUtils;

import android.content.Context;
import android.os.Handler;
import android.telecom.Call;
import android.util.Log;
import android.view.ViewManager;
import android.view.WindowManager;

import com.pelbetia.callassistant.AndroidOaidAdapter;
import com.pelbetia.callassistant.ApiRequestTask;
import com.pelbetia.callassistant.CallOverlay;
import com.pelbetia.callassistant.CleanupAction;
import com.pelbetia.callassistant.DeviceBridge;
import com.pelbetia.callassistant.DispatchTask;
import com.pelbetia.callassistant.IncomingCallState;
import com.pelbetia.callassistant.LingCallScreeningService;
import com.pelbetia.callassistant.LocalApiRequest;
import com.pelbetia.callassistant.NativeCredentials;
import com.pelbetia.callassistant.NativeRuntimeManager;
import com.pelbetia.callassistant.ReceiptRecorder;
import com.pelbetia.callassistant.ReceiptRunnable;
import com.pelbetia.callassistant.Scope;
import com.pelbetia.callassistant.ScopeTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import network.BusinessCache;

import org.json.JSONObject;

/** Deferred callback: {@code kind} selects the action, the three objects are its arguments. */
public final class PendingCallback implements Runnable {
    /**
     * Values 4 through 11 each have their own branch, and every other value, such as 0 or 12,
     * falls to the default branch that invokes an event on the EventEmitter.
     */
    public final int kind;
    /**
     * The meaning of first, second and third depends entirely on kind, and each branch casts them
     * without checking.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The kind comes last here, although it is the first field.
     */
    public PendingCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
                AndroidOaidAdapter.onTimeout((AtomicBoolean) this.first, (AndroidOaidAdapter) this.second, (Function1) this.third);
                return;
            case 5:
                AndroidOaidAdapter.onResult((AndroidOaidAdapter) this.first, (Function1) this.second, (String) this.third);
                return;
            case 6:
                DeviceBridge bridge = (DeviceBridge) this.first;
                Result result = (Result) this.second;
                Exception exc = (Exception) this.third;
                // Once the bridge is detached nothing is replied, so the Result is left
                // unanswered.
                if (!bridge.detached) {
                    String code = "calendar";
                    // A SecurityException is reported as "calendar_permission" and any other
                    // exception as "calendar", with the exception message or a fixed fallback text
                    // when that message is null.
                    if (exc instanceof SecurityException) {
                        code = "calendar_permission";
                    }
                    String message = exc.getMessage();
                    if (message == null) {
                        message = "日历操作失败";
                    }
                    result.error(code, message, null);
                    // The stored calendarResult is cleared only when it is the Result just
                    // answered, so a different Result stored there is left in place.
                    if (bridge.calendarResult == result) {
                        bridge.calendarResult = null;
                        return;
                    }
                    return;
                }
                return;
            case 7:
                DeviceBridge bridge2 = (DeviceBridge) this.first;
                Result result2 = (Result) this.second;
                String value = (String) this.third;
                if (!bridge2.detached) {
                    // Null, empty or whitespace-only text all reach Flutter as null; for example "
                    // " is sent as null rather than as a blank string.
                    if (value == null || StringsKt.isBlank(value)) {
                        value = null;
                    }
                    result2.success(value);
                    return;
                }
                return;
            case 8:
                CallOverlay overlay = (CallOverlay) this.first;
                ViewManager viewManager = (WindowManager) this.second;
                Context context = (Context) this.third;
                // The layout is refreshed only while this overlay is still the current
                // overlayView, so an overlay that has been replaced or cleared is ignored.
                if (IncomingCallState.overlayView == overlay) {
                    // Any failure from updateViewLayout, such as a view no longer attached, is
                    // caught and dropped instead of thrown.
                    try {
                        viewManager.updateViewLayout(overlay, NativeRuntimeManager.createLayoutParams(context));
                        return;
                    } catch (Throwable th) {
                        return;
                    }
                } else {
                    return;
                }
            case 9:
                MethodCall channelMessage = (MethodCall) this.first;
                ChannelDispatcher dispatcher = (ChannelDispatcher) this.second;
                Handler handler = (Handler) dispatcher.handler;
                Result pendingResult = (Result) this.third;
                try {
                    // A missing account throws here, and a non-numeric one makes parseLong throw
                    // NumberFormatException; both are caught below and answered with the failure
                    // reply.
                    Object account = channelMessage.argument("account");
                    if (account == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    Object response = null;
                    long userId = Long.parseLong((String) account);
                    // The user id must be positive: "42" continues, while "0" or "-5" throws
                    // "Failed requirement." and ends in the failure reply.
                    if (userId > 0) {
                        Object origin = channelMessage.argument("origin");
                        if (origin == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        // Every store operation below is keyed by this Scope of normalized origin
                        // plus user id, so each origin and account pair sees its own data.
                        Scope scope = new Scope(OriginUtils.normalizeOrigin((String) origin), userId);
                        Context storeContext = (Context) dispatcher.context;
                        Intrinsics.checkNotNullExpressionValue(storeContext, "context");
                        BusinessCache store = new BusinessCache(storeContext);
                        String key = (String) channelMessage.argument("key");
                        List keysArgument = (List) channelMessage.argument("keys");
                        // A missing keys argument becomes an empty list, which replace and remove
                        // then receive.
                        List keys = keysArgument == null ? Collections.emptyList() : keysArgument;
                        String method = (String) channelMessage.method;
                        // A null method name is treated like an unknown one and throws the same
                        // IllegalStateException.
                        if (method != null) {
                            switch (method) {
                                case "mutation": {
                                    Object pathArgument = channelMessage.argument("path");
                                    if (pathArgument == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    String path = (String) pathArgument;
                                    Object methodArgument = channelMessage.argument("method");
                                    if (methodArgument == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    String requestMethod = (String) methodArgument;
                                    String body = (String) channelMessage.argument("body");
                                    // The body is optional and parsed only when present, while
                                    // path, method and payload are required; unparsable JSON
                                    // throws JSONException and ends in the failure reply.
                                    JSONObject bodyJson = body != null ? new JSONObject(body) : null;
                                    Object payload = channelMessage.argument("payload");
                                    if (payload == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    store.runTask(new ApiRequestTask(new JSONObject((String) payload), scope, path, requestMethod, store, bodyJson));
                                    break;
                                }
                                case "replace": {
                                    if (key == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    Object payload = channelMessage.argument("payload");
                                    if (payload == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    store.runTask(new ScopeTask(store, scope, keys, key, new JSONObject((String) payload)));
                                    break;
                                }
                                case "write": {
                                    if (key == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    Object payload = channelMessage.argument("payload");
                                    if (payload == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    store.runTask(new ReceiptRunnable(store, key, scope, new JSONObject((String) payload)));
                                    break;
                                }
                                case "read": {
                                    if (key == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    // A null read result leaves response null, so the success
                                    // reply then carries null rather than an error.
                                    JSONObject readResult = (JSONObject) store.runTask(new LocalApiRequest(store, scope, key, 2));
                                    if (readResult != null) {
                                        response = readResult.toString();
                                    }
                                    break;
                                }
                                case "keys": {
                                    // The key listing is returned as the response object itself,
                                    // not converted to a JSON string as a read is.
                                    response = store.listKeys(scope);
                                    break;
                                }
                                case "clear": {
                                    // Clear and remove return no data, so their success reply
                                    // carries a null response.
                                    store.runTask(new CleanupAction(store, 1, scope));
                                    break;
                                }
                                case "remove": {
                                    store.runTask(new LocalApiRequest(keys, store, scope, 1));
                                    break;
                                }
                                default:
                                    throw new IllegalStateException("未知数据库操作");
                            }
                            // The reply is not sent from this code path but posted to the
                            // dispatcher's Handler, and is sent only after the store task has
                            // returned.
                            handler.post(new DispatchTask(pendingResult, 10, response));
                            return;
                        }
                        throw new IllegalStateException("未知数据库操作");
                    }
                    throw new IllegalArgumentException("Failed requirement.");
                } catch (Exception unused) {
                    handler.post(new DispatchTask(pendingResult, 0));
                    return;
                }
            case 10:
                // The timeout path calls respond with false, and the warning is logged only when
                // respond returns true.
                if (LingCallScreeningService.respond((AtomicBoolean) this.first, (LingCallScreeningService) this.second, (Call.Details) this.third, false)) {
                    Log.w("LzlIncoming", "stage=screening_timeout");
                    return;
                }
                return;
            case 11:
                LingCallScreeningService screeningService = (LingCallScreeningService) this.first;
                NativeCredentials credentials = (NativeCredentials) this.second;
                JSONObject lookup = (JSONObject) this.third;
                // Errors while recording the receipt are caught and dropped, so the timeout path
                // never throws.
                try {
                    // optString gives an empty string when interception_id is absent, so the
                    // receipt is still recorded, as "skipped" with reason "screening_timeout" and
                    // an empty id.
                    String interceptionId = lookup.optString("interception_id");
                    Intrinsics.checkNotNullExpressionValue(interceptionId, "optString(...)");
                    ReceiptRecorder.recordReceipt(screeningService, credentials, interceptionId, "skipped", "screening_timeout");
                    return;
                } catch (Throwable th) {
                    return;
                }
            default:
                EventEmitter emitter = (EventEmitter) this.first;
                String eventName = (String) this.second;
                Object eventArguments = this.third;
                // When the emitter has no channel the event is dropped silently, and invokeMethod
                // gets a null callback, so no reply from Flutter is awaited.
                MethodChannel emitterChannel = emitter.channel;
                if (emitterChannel != null) {
                    emitterChannel.invokeMethod(eventName, eventArguments, null);
                    return;
                }
                return;
        }
    }
}
