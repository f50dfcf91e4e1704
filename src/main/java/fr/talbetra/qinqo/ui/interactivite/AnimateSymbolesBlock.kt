package fr.talbetra.qinqo.ui.interactivite

/** animateSymboles → émet chaque caractère sur _symbolAnimEvents, l'un après l'autre, sans filtrer '\n'. */
internal class AnimateSymbolesBlock(
    private val chars: Collection<Char>,
    private val viewModel: QinqoViewModel,
) {
    suspend operator fun invoke() {
        // Emits in order, each after the previous emit returns; '\n' included.
        chars.forEach { viewModel._symbolAnimEvents.emit(it) }
    }
}
