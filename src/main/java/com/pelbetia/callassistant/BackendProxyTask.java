/*
 * Runs one backend request for the UI. It reads the optional JSON "body" argument and sends it
 * with NativeRuntimeManager.request using this method, path and session. The outcome becomes a
 * reply that is posted to the owner's main-thread handler.
 */
package com.pelbetia.callassistant;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

/** Proxies one backend call for the UI on the device channel's thread and answers on its main thread. */
public final class BackendProxyTask implements Runnable {
    private final DeviceBridge owner;
    private final NativeCredentials session;
    private final MethodCall request;
    private final String path;
    private final String method;
    private final MethodChannel.Result result;

    public BackendProxyTask(DeviceBridge owner, NativeCredentials session, MethodCall request, String path, String method, MethodChannel.Result result) {
        this.owner = owner;
        this.session = session;
        this.request = request;
        this.path = path;
        this.method = method;
        this.result = result;
    }

    @Override
    public void run() {
        Runnable reply;
        try {
            String body = request.argument("body");
            String answer = NativeRuntimeManager.request(owner.context, session, method, path, body == null ? null : new JSONObject(body)).toString();
            reply = () -> result.success(answer);
        } catch (HttpStatusException e) {
            // A non-2xx answer becomes an "http" error carrying the status code. Any other
            // failure, including a body that is not valid JSON, becomes a "network" error that
            // carries only the exception's class name.
            reply = () -> result.error("http", e.getMessage(), e.statusCode);
        } catch (Exception e) {
            reply = () -> result.error("network", e.getClass().getSimpleName(), null);
        }
        Runnable send = reply;
        owner.handler.post(() -> {
            // detached is read on the main thread at send time, so the reply is dropped if the
            // owner was detached while the request ran.
            if (!owner.detached) send.run();
        });
    }
}
