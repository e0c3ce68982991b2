package model

import com.pelbetia.callassistant.services.CallOverlayManager
import java.util.concurrent.atomic.AtomicLong

/** An incoming call prepared for the overlay before it rings; it expires after ten seconds. */
class PendingIncomingCall(
    val phoneNumber: String?,
    val sceneName: String?,
    val overlayMode: IncomingCallListener,
    val onAiAnswer: (() -> Unit)?,
    val onRefuseAnswer: (() -> Unit)?,
    val onUserAnswerFeedbackAllow: (() -> Unit)?,
    val onShown: (() -> Unit)?,
) {
    val pendingCallId: Long = ids.incrementAndGet()
    val createdAtMillis: Long = System.currentTimeMillis()
    var preparedOverlay: CallOverlayManager.PreparedOverlay? = null

    fun ageMs(): Long = System.currentTimeMillis() - createdAtMillis

    fun isExpired(): Boolean = ageMs() > 10_000L

    private companion object {
        val ids = AtomicLong()
    }
}
