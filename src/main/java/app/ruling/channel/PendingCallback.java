package app.ruling.channel;

import callback.ChannelFactory;
import checks.Preconditions;
import events.EventEmitter;
import immutable.ImmutableItems;
import immutable.ItemBatch;
import immutable.ItemSequence;
import lists.ArrayUtils;
import lists.EmptyItems;
import app.io.ChannelDispatcher;
import app.io.ChannelMessage;
import app.io.LogFormat;
import model.SceneItem;
import model.SceneTime;
import network.NetworkWatcher;
import registry.InstanceManagerApi;
import results.MethodResult;
import scene.SceneCommandListener;
import scene.SceneSource;
import scene.SceneUpdateListener;
import source.Selection;
import source.Source;
import state.SceneState;
import text.StringUtils;
import util.ListUtils;

import android.content.Context;
import android.os.Handler;
import android.telecom.Call;
import android.util.Log;
import android.util.Pair;
import android.view.ViewManager;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pelbetia.callassistant.AndroidOaidAdapter;
import com.pelbetia.callassistant.ApiRequestTask;
import com.pelbetia.callassistant.CleanupAction;
import com.pelbetia.callassistant.DeviceBridge;
import com.pelbetia.callassistant.DispatchTask;
import com.pelbetia.callassistant.IncomingCallCoordinator;
import com.pelbetia.callassistant.IncomingCallPopupView;
import com.pelbetia.callassistant.InterceptionTask;
import com.pelbetia.callassistant.LingCallScreeningService;
import com.pelbetia.callassistant.LocalApiRequest;
import com.pelbetia.callassistant.NativeCredentials;
import com.pelbetia.callassistant.NativeRuntimeManager;
import com.pelbetia.callassistant.ReceiptRecorder;
import com.pelbetia.callassistant.Scope;
import com.pelbetia.callassistant.ScopeTask;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import org.json.JSONObject;

/** Deferred callback: {@code kind} selects the action, the three objects are its arguments. */
public final class PendingCallback implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public PendingCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Each kind expects its own types in first, second and third; a wrong combination fails
        // with ClassCastException at the casts.
        switch (this.kind) {
            case 0:
                CaptureThread captureThread = (CaptureThread) this.first;
                WebView webView = (WebView) this.second;
                ClientCertRequest clientCertRequest = (ClientCertRequest) this.third;
                WebViewClientApi api = captureThread.api;
                ReplyCallback replyCallback = new ReplyCallback(2);
                api.getClass();
                Preconditions.checkNotNullParameter(webView, "viewArg");
                Preconditions.checkNotNullParameter(clientCertRequest, "requestArg");
                InstanceManagerApi registrar = api.registrar;
                registrar.getClass();
                // The message goes out only while this object is still registered in the instance
                // manager; otherwise Dart has no matching instance and only the error is created.
                if (((InstanceManager) registrar.instanceManager).containsInstance(captureThread)) {
                    MessageCodec codec = registrar.getCodec();
                    BinaryMessenger binaryMessenger = (BinaryMessenger) registrar.messenger;
                    // The channel name must match the name on the Dart side exactly, or the
                    // callback is never received.
                    ChannelDispatcher certChannel = new ChannelDispatcher(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null, 10);
                    certChannel.send(ArrayUtils.listOf(captureThread, webView, clientCertRequest), new ReplyHandler(14, replyCallback));
                    return;
                }
                LogFormat.createError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                int counter = CaptureThread.counter;
                return;
            case 1:
                CaptureThread captureThread2 = (CaptureThread) this.first;
                WebView webView2 = (WebView) this.second;
                WebResourceRequest webResourceRequest = (WebResourceRequest) this.third;
                WebViewClientApi api2 = captureThread2.api;
                ReplyCallback replyCallback2 = new ReplyCallback(2);
                api2.getClass();
                Preconditions.checkNotNullParameter(webView2, "webViewArg");
                Preconditions.checkNotNullParameter(webResourceRequest, "requestArg");
                InstanceManagerApi registrar2 = api2.registrar;
                registrar2.getClass();
                // Same registration check as the client-certificate case: unregistered instances
                // get no requestLoading message.
                if (((InstanceManager) registrar2.instanceManager).containsInstance(captureThread2)) {
                    MessageCodec codec2 = registrar2.getCodec();
                    BinaryMessenger binaryMessenger2 = (BinaryMessenger) registrar2.messenger;
                    ChannelDispatcher loadingChannel = new ChannelDispatcher(binaryMessenger2, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec2, null, 10);
                    loadingChannel.send(ArrayUtils.listOf(captureThread2, webView2, webResourceRequest), new ReplyHandler(15, replyCallback2));
                    return;
                }
                LogFormat.createError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                int counter2 = CaptureThread.counter;
                return;
            case 2:
                SceneCommandListener commandListener = (SceneCommandListener) this.first;
                ItemBatch batch = (ItemBatch) this.second;
                SceneItem yieldItem = (SceneItem) this.third;
                SceneState sceneState = commandListener.state;
                ItemSequence items = batch.items();
                NetworkWatcher watcher = sceneState.watcher;
                Source source = sceneState.source;
                source.getClass();
                watcher.getClass();
                // The incoming items are copied before use. firstItem and pendingItem are replaced
                // only for a non-empty batch, so an empty batch keeps the previous first and
                // pending items.
                watcher.items = ImmutableItems.copyOf(items);
                if (!items.isEmpty()) {
                    watcher.firstItem = (SceneItem) items.get(0);
                    yieldItem.getClass();
                    watcher.pendingItem = yieldItem;
                }
                SceneItem currentItem = (SceneItem) watcher.currentItem;
                // An already chosen current item is kept; only when none exists is it resolved
                // from the items, first item and selection just stored.
                if (currentItem == null) {
                    Object itemsValue = watcher.items;
                    Object firstItem = watcher.firstItem;
                    Selection selection = (Selection) watcher.selection;
                    currentItem = NetworkWatcher.resolve(source, (ImmutableItems) itemsValue, (SceneItem) firstItem, selection);
                }
                watcher.currentItem = currentItem;
                // Runs after currentItem is set, so the update sees the resolved item.
                watcher.update(((SceneSource) source).snapshot());
                return;
            case 3:
                SceneUpdateListener updateListener = (SceneUpdateListener) this.first;
                Pair pair = (Pair) this.second;
                SceneTime sceneTime = (SceneTime) this.third;
                SceneState updateState = updateListener.state;
                NetworkWatcher timeline = updateState.timeline;
                timeline.record((Integer) pair.first, (SceneItem) pair.second, sceneTime);
                return;
            case 4:
                AndroidOaidAdapter.getOaidLambda((AtomicBoolean) this.first, (AndroidOaidAdapter) this.second, (ChannelFactory) this.third);
                return;
            case 5:
                AndroidOaidAdapter.getOaidFinishLambda((AndroidOaidAdapter) this.first, (ChannelFactory) this.second, (String) this.third);
                return;
            case 6:
                DeviceBridge bridge = (DeviceBridge) this.first;
                MethodResult result = (MethodResult) this.second;
                Exception exc = (Exception) this.third;
                // A detached bridge gets no reply at all, so a result is never answered after
                // detach.
                if (!bridge.detached) {
                    String str = "calendar";
                    // A SecurityException gets its own error code so the caller can tell a
                    // permission denial apart from other calendar failures.
                    if (exc instanceof SecurityException) {
                        str = "calendar_permission";
                    }
                    // When the exception carries no message, a fixed fallback text is sent instead
                    // of null.
                    String message = exc.getMessage();
                    if (message == null) {
                        message = "日历操作失败";
                    }
                    result.error(str, message, (Object) null);
                    // The stored calendar result is cleared only when it is this same result, so a
                    // newer pending request is left in place.
                    if (bridge.calendarResult == result) {
                        bridge.calendarResult = null;
                        return;
                    }
                    return;
                }
                return;
            case 7:
                DeviceBridge bridge2 = (DeviceBridge) this.first;
                MethodResult result2 = (MethodResult) this.second;
                String value = (String) this.third;
                if (!bridge2.detached) {
                    // Blank strings, including whitespace only, are reported as null, so the
                    // caller only ever sees null or non-blank text.
                    if (value == null || StringUtils.isBlank(value)) {
                        value = null;
                    }
                    result2.success(value);
                    return;
                }
                return;
            case 8:
                IncomingCallPopupView incomingCallPopupView = (IncomingCallPopupView) this.first;
                ViewManager viewManager = (WindowManager) this.second;
                Context context = (Context) this.third;
                // The layout is refreshed only if this popup is still the active one; a popup that
                // was replaced is left alone.
                if (IncomingCallCoordinator.activePopup == incomingCallPopupView) {
                    // Any failure from updateViewLayout, such as a view no longer attached, is
                    // caught and wrapped instead of thrown.
                    try {
                        NativeRuntimeManager runtimeManager = IncomingCallPopupView.runtimeManager;
                        viewManager.updateViewLayout(incomingCallPopupView, NativeRuntimeManager.layoutParams(context));
                        Result.constructor_impl(Unit.INSTANCE);
                        return;
                    } catch (Throwable th) {
                        Result.constructor_impl(ResultKt.createFailure(th));
                        return;
                    }
                } else {
                    return;
                }
            case 9:
                ChannelMessage channelMessage = (ChannelMessage) this.first;
                ChannelDispatcher dispatcher = (ChannelDispatcher) this.second;
                Handler handler = (Handler) dispatcher.handler;
                MethodResult pendingResult = (MethodResult) this.third;
                try {
                    Object account = channelMessage.argument("account");
                    if (account == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    Object response = null;
                    // Long.parseLong throws NumberFormatException on a non-numeric account, and a
                    // ClassCastException follows if the argument is not a String; both land in the
                    // catch below, so the caller gets the generic failure reply rather than a
                    // crash.
                    long parseLong = Long.parseLong((String) account);
                    // Only a positive account id is accepted; zero or a negative value falls
                    // through to the "Failed requirement." exception and so to the failure reply.
                    if (parseLong > 0) {
                        Object origin = channelMessage.argument("origin");
                        if (origin == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        Scope scope = new Scope(ListUtils.normalize((String) origin), parseLong);
                        Context storeContext = (Context) dispatcher.context;
                        Preconditions.checkNotNullValue(storeContext, "context");
                        NetworkWatcher store = new NetworkWatcher(storeContext);
                        String key = (String) channelMessage.argument("key");
                        List keysArgument = (List) channelMessage.argument("keys");
                        // A missing "keys" argument becomes an empty list, so "replace" and
                        // "remove" never receive null for keys.
                        List keys = keysArgument == null ? EmptyItems.INSTANCE : keysArgument;
                        String method = (String) channelMessage.method;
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
                                    // The body is optional and parsed only when present; malformed
                                    // JSON throws JSONException and produces the failure reply.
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
                                    store.runTask(new InterceptionTask(store, key, scope, new JSONObject((String) payload)));
                                    break;
                                }
                                case "read": {
                                    if (key == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    JSONObject readResult = (JSONObject) store.runTask(new LocalApiRequest(store, scope, key, 2));
                                    // A read that finds nothing replies with null instead of the
                                    // text of an empty object.
                                    if (readResult != null) {
                                        response = readResult.toString();
                                    }
                                    break;
                                }
                                case "keys": {
                                    response = store.listKeys(scope);
                                    break;
                                }
                                case "clear": {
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
                            // The reply is posted to the dispatcher's handler so the result is
                            // delivered on that handler's thread. Response stays null for every
                            // operation except "read" with a found entry and "keys".
                            handler.post(new ReceiptRunnable(pendingResult, 10, (Serializable) response));
                            return;
                        }
                        // A null method name is treated the same as an unknown operation.
                        throw new IllegalStateException("未知数据库操作");
                    }
                    throw new IllegalArgumentException("Failed requirement.");
                } catch (Exception unused) {
                    handler.post(new DispatchTask(pendingResult, 0));
                    return;
                }
            case 10:
                // The warning is logged only when this call finished the screening; when it was
                // already finished elsewhere, nothing is logged.
                if (LingCallScreeningService.finishScreening((AtomicBoolean) this.first, (LingCallScreeningService) this.second, (Call.Details) this.third, false)) {
                    Log.w("LzlIncoming", "stage=" + "screening_timeout");
                    return;
                }
                return;
            case 11:
                LingCallScreeningService screeningService = (LingCallScreeningService) this.first;
                NativeCredentials credentials = (NativeCredentials) this.second;
                JSONObject setHeader = (JSONObject) this.third;
                ExecutorService executorService = LingCallScreeningService.executor;
                // Errors while recording the receipt are caught and wrapped, so the timeout path
                // never throws.
                try {
                    ExecutorService recorderExecutor = ReceiptRecorder.executor;
                    // optString returns an empty string instead of null for a missing key, so the
                    // receipt is recorded even without an interception id.
                    String optString = setHeader.optString("interception_id");
                    Preconditions.checkNotNullValue(optString, "optString(...)");
                    ReceiptRecorder.recordReceipt(screeningService, credentials, optString, "skipped", "screening_timeout");
                    Result.constructor_impl(Unit.INSTANCE);
                    return;
                } catch (Throwable th) {
                    Result.constructor_impl(ResultKt.createFailure(th));
                    return;
                }
            // Every kind outside 0 to 11 is treated as an event emission.
            default:
                EventEmitter emitter = (EventEmitter) this.first;
                String eventName = (String) this.second;
                Object eventArguments = this.third;
                ChannelDispatcher emitterChannel = emitter.channel;
                // Events raised while no channel is set are dropped without error.
                if (emitterChannel != null) {
                    emitterChannel.invokeMethod(eventName, eventArguments, null);
                    return;
                }
                return;
        }
    }
}
