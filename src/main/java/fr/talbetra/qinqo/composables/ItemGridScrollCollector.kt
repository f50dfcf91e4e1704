/*
 * Collects emitted pairs and stores each as the grid scroll position under scrollKey, passing
 * first and then second to the viewModel.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ItemGridScrollCollector(
    private val viewModel: QinqoViewModel,
    private val scrollKey: String
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        viewModel.setItemGridScrollPosition(scrollKey, value.first, value.second)
    }
}
