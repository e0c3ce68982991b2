/*
 * Handles one-key-login SDK payloads for a OneKeyLoginController, with the job picked by kind.
 * Each job acts only while controller.isCurrent(generation) holds. Kind 0 reads the code from a
 * pre-check result: it warms up the login page once for "600024", and otherwise reports
 * unavailable and resets. Kind 1 maps the codes from the authorization page to token, cancelled,
 * switch-to-SMS or failed reports while a callback is pending. Any other kind treats payload
 * itself as an error code.
 */
package com.pelbetia.callassistant;

import checks.Preconditions;
import collections.CollectionsKt;
import kotlin.Result;
import kotlin.ResultKt;
import text.StringUtils;

import org.json.JSONObject;

public final class ResultCodeTask implements Runnable {
    public final int kind;
    public final OneKeyLoginController controller;
    public final int generation;
    public final String payload;

    public ResultCodeTask(OneKeyLoginController controller, int generation, String payload, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.generation = generation;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String payload = this.payload;
                OneKeyLoginController controller = this.controller;
                int generation = this.generation;
                if (controller.isCurrent(generation) && controller.loginActive) {
                    Object parsed;
                    try {
                        // JSON that does not parse becomes a failed Result, so code is null and
                        // the else branch reports unavailable with a null code.
                        parsed = Result.constructor_impl(new JSONObject(payload).optString("code"));
                    } catch (Throwable e) {
                        parsed = Result.constructor_impl(ResultKt.createFailure(e));
                    }
                    String code = (String) (Result.isFailure_impl(parsed) ? null : parsed);
                    if (Preconditions.areEqual(code, "600024")) {
                        // Warm up the login page once before giving up.
                        if (!controller.accelerationStarted) {
                            controller.accelerationStarted = true;
                            try {
                                controller.getHelper().accelerateLoginPage(5000, new TokenCallback(controller, generation, 1));
                            } catch (Exception e) {
                                OneKeyLoginController.reportResult(controller, "unavailable", null, "本机号码暂未就绪，可使用验证码登录", null, 10);
                                controller.reset(false);
                            }
                        }
                    } else {
                        OneKeyLoginController.reportResult(controller, "unavailable", code, OneKeyLoginController.errorMessage(code), null, 8);
                        controller.reset(false);
                    }
                }
                break;
            }
            case 1: {
                String payload = this.payload;
                OneKeyLoginController controller = this.controller;
                if (controller.isCurrent(this.generation) && controller.pendingCallback != null) {
                    Object parsed;
                    try {
                        parsed = Result.constructor_impl(new JSONObject(payload));
                    } catch (Throwable e) {
                        parsed = Result.constructor_impl(ResultKt.createFailure(e));
                    }
                    JSONObject object = (JSONObject) (Result.isFailure_impl(parsed) ? null : parsed);
                    String code = object != null ? object.optString("code") : null;
                    // Codes in LoginResultCodes.ignoredCodes are dropped without any report. A
                    // null code that is not ignored falls through to "failed".
                    if (!CollectionsKt.contains(LoginResultCodes.ignoredCodes, code)) {
                        if (code != null) {
                            switch (code) {
                                case "600000": {
                                    String token = object.optString("token");
                                    // optString returns "" when "token" is absent, never null, so
                                    // the blank check below is what rejects a missing token.
                                    Preconditions.checkNotNull(token);
                                    if (StringUtils.isBlank(token)) {
                                        OneKeyLoginController.reportResult(controller, "failed", code, "运营商未返回有效授权，请重新登录", null, 8);
                                        return;
                                    }
                                    OneKeyLoginController.reportResult(controller, "token", code, null, token, 4);
                                    return;
                                }
                                case "600001":
                                    // Clears every pending callback and message on the
                                    // controller's handler, so queued timeout tasks there do not
                                    // run. Nothing is reported.
                                    controller.handler.removeCallbacksAndMessages(null);
                                    return;
                                case "700000":
                                case "700010":
                                case "700011":
                                    // Three codes are treated as a user cancel, with no message.
                                    OneKeyLoginController.reportResult(controller, "cancelled", code, null, null, 12);
                                    return;
                                case "700001":
                                    OneKeyLoginController.reportResult(controller, "switch_sms", code, null, null, 12);
                                    return;
                                default:
                                    break;
                            }
                        }
                        // Any unlisted code reports "failed" with the message from errorMessage.
                        // This kind never resets the controller.
                        OneKeyLoginController.reportResult(controller, "failed", code, OneKeyLoginController.errorMessage(code), null, 8);
                    }
                }
                break;
            }
            default: {
                OneKeyLoginController controller = this.controller;
                if (controller.isCurrent(this.generation)) {
                    String payload = this.payload;
                    // Here the payload is the code itself, for example an error code passed in
                    // directly, so it is used both as the code and as the key for errorMessage.
                    OneKeyLoginController.reportResult(controller, "unavailable", payload, OneKeyLoginController.errorMessage(payload), null, 8);
                    controller.reset(false);
                }
                break;
            }
        }
    }
}
