package tasks;

import android.telecom.Call;
import android.util.Log;

import app.ruling.channel.PendingCallback;

import com.google.gson.Gson;
import com.pelbetia.callassistant.IncomingCallState;
import com.pelbetia.callassistant.LingCallScreeningService;
import com.pelbetia.callassistant.NativeCredentials;
import com.pelbetia.callassistant.NativeRuntimeManager;
import com.pelbetia.callassistant.PendingDecision;
import com.pelbetia.callassistant.PhonePatterns;
import com.pelbetia.callassistant.ReceiptRecorder;
import com.pelbetia.callassistant.ScreeningOutcome;
import com.pelbetia.callassistant.data.models.EffectiveDecision;
import com.pelbetia.callassistant.data.models.PhoneSceneResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The screening decision (kind 3): looks the number up once and answers the call by the server's
 * effective decision. A blocked call gets a receipt ("failed" when the block could not be sent; when
 * the timeout answered first, the timeout's "skipped" receipt instead). A call the user is to be told
 * about is allowed and left as the pending call for the overlay.
 */
public final class ScreeningTask implements Runnable {
    private final LingCallScreeningService service;
    private final NativeCredentials credentials;
    private final String number;
    private final AtomicBoolean responded;
    private final Call.Details details;
    public final int kind;

    public ScreeningTask(LingCallScreeningService service, NativeCredentials credentials, String number, AtomicBoolean responded, Call.Details details, int kind) {
        this.service = service;
        this.credentials = credentials;
        this.number = number;
        this.responded = responded;
        this.details = details;
        this.kind = kind;
    }

    /** The number without separators, and a mainland mobile number without its +86 prefix. */
    static String normalize(String number) {
        String digits = PhonePatterns.separatorRegex.replace(number, "");
        return PhonePatterns.mobileRegex.matches(digits) ? digits.substring(digits.length() - 11) : digits;
    }

    @Override
    public void run() {
        String phone = normalize(number);
        JSONObject answer;
        PhoneSceneResponse scene;
        try {
            answer = NativeRuntimeManager.sendApiRequest(service, credentials, "/api/me/phone-scene", new JSONObject().put("phone", phone), 48);
            scene = new Gson().fromJson(answer.toString(), PhoneSceneResponse.class);
        } catch (Exception e) {
            Log.w("LzlIncoming", "stage=screening_lookup_failed type=" + e.getClass().getSimpleName());
            LingCallScreeningService.respond(responded, service, details, false);
            return;
        }
        EffectiveDecision decision = scene.getEffectiveDecision() == null ? new EffectiveDecision() : scene.getEffectiveDecision();
        String action = decision.getClientAction() == null ? "" : decision.getClientAction();
        ScreeningOutcome outcome = new ScreeningOutcome(action.equals("block"), true, answer.optString("interception_id"), action.equals("notify_user"));
        if (outcome.block) {
            boolean answeredBefore = responded.get();
            if (LingCallScreeningService.respond(responded, service, details, true)) {
                record(outcome.receipt, "blocked", null);
            } else if (answeredBefore) {
                LingCallScreeningService.executor.execute(new PendingCallback(service, credentials, answer, 11));
            } else {
                record(outcome.receipt, "failed", "respond_failed");
            }
            return;
        }
        if (outcome.showPrompt) {
            String name = scene.getSceneName();
            String decisionId = scene.getDecisionId();
            IncomingCallState.pendingCall = new PendingDecision(credentials, phone, name == null ? "" : name,
                    decisionId == null ? "" : decisionId, action, decision.getRouteDecision(), System.currentTimeMillis());
            IncomingCallState.mainHandler.post(() -> IncomingCallState.retryPendingCall(service));
        }
        LingCallScreeningService.respond(responded, service, details, false);
    }

    private void record(String interceptionId, String result, String errorCode) {
        try {
            ReceiptRecorder.recordReceipt(service, credentials, interceptionId, result, errorCode);
        } catch (Exception e) {
            Log.w("LzlIncoming", "stage=receipt_failed type=" + e.getClass().getSimpleName());
        }
    }
}
