/*
 * Unpacks each emitted (current, max) scroll pair and passes it to onScroll; a null callback
 * ignores emissions.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import kotlinx.coroutines.flow.FlowCollector

internal class PaperScrollCollector(
    private val onScroll:  ((Int, Int) -> Unit)?,
): FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (current, max) = value
        onScroll?.invoke(current, max)
    }
}
