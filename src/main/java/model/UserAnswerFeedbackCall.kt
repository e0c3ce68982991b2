package model

/** A call the user answered directly, for which the overlay asks afterwards about handing later calls to the assistant. */
class UserAnswerFeedbackCall(
    val phoneNumber: String,
    val pendingCallId: Long,
    val waitForIdle: Boolean,
    val onUserAnswerFeedbackAllow: (() -> Unit)?,
)
