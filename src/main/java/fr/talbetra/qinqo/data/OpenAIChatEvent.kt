/*
 * Chat stream events: a new conversation id, a streamed text fragment, the full final text, or an
 * error message.
 */
package fr.talbetra.qinqo.data

sealed class OpenAIChatEvent {
    data class ConversationCreated(val conversationId: String) : OpenAIChatEvent()
    data class TextDelta(val delta: String) : OpenAIChatEvent()
    data class Completed(val fullText: String) : OpenAIChatEvent()
    data class Error(val message: String) : OpenAIChatEvent()
}
