/*
 * Treats each emitted value as an item count and scrolls the chat list to its last item, so 5 goes
 * to index 4 and 0 or less does nothing.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.flow.FlowCollector

internal class PersonnageChatHistoriqueScrollCollector(private val listState: LazyListState) :
    FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value > 0) {
            listState.scrollToItem(value - 1)
        }
    }
}
