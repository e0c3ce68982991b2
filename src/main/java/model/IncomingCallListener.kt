package model

/** How the incoming-call overlay asks: confirm handing the call to the assistant, or suggest answering it yourself. */
enum class IncomingCallListener {
    AI_ANSWER_CONFIRM,
    USER_ANSWER_DIRECTLY,
}
