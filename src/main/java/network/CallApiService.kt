package network

import android.content.Context
import com.google.gson.Gson
import com.pelbetia.callassistant.NativeRuntimeManager
import com.pelbetia.callassistant.data.models.CallerRoutePreferenceResponse
import com.pelbetia.callassistant.data.models.IncomingAnswerResultCheckResponse
import com.pelbetia.callassistant.data.models.PhoneSceneResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The earlier version's incoming-call calls, on the backend paths the current version uses, for the
 * signed-in session; the decision is the latest one for the caller's number.
 */
@Singleton
class CallApiService @Inject constructor(@ApplicationContext private val context: Context) {
    private val gson = Gson()

    private suspend fun post(path: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val session = checkNotNull(NativeRuntimeManager.INSTANCE.getSession(context)) { "no session" }
        NativeRuntimeManager.sendApiRequest(context, session, path, body, 48)
    }

    private fun body(uid: String, phone: String) = JSONObject().put("uid", uid).put("caller_number", phone)

    suspend fun checkIncomingCall(uid: String, phone: String, incomingTime: Long): PhoneSceneResponse =
        gson.fromJson(post("/api/me/phone-scene", JSONObject().put("uid", uid).put("phone", phone).put("incoming_time", incomingTime)).toString(), PhoneSceneResponse::class.java)

    suspend fun reportAnswerAllowed(uid: String, phone: String, time: Long) {
        post("/api/me/incoming-allow-answer", body(uid, phone).put("time", time))
    }

    suspend fun setCallAnswerPreference(uid: String, phone: String, rule: String): CallerRoutePreferenceResponse =
        gson.fromJson(post("/api/me/caller-route-preference", body(uid, phone).put("route", "ai").put("rule", rule)).toString(), CallerRoutePreferenceResponse::class.java)

    suspend fun checkIncomingAnswerResult(uid: String, phone: String, callId: String?): IncomingAnswerResultCheckResponse =
        gson.fromJson(post("/api/me/incoming-answer-result-check", body(uid, phone)).toString(), IncomingAnswerResultCheckResponse::class.java)

    /** The overlay was shown: the user is being asked, which the backend records as an answer pending. */
    suspend fun reportScreenPopupShown(uid: String, phone: String, time: Long) {
        post("/api/me/incoming-answer-pending", body(uid, phone).put("time", time))
    }
}
