package fr.talbetra.qinqo.ui.interactivite

/** animateSymbole → émet le caractère sur _symbolAnimEvents, sauf '\n'. */
internal class AnimateSymboleBlock(
    private val caractere: Char,
    private val viewModel: QinqoViewModel,
) {
    suspend operator fun invoke() {
        // A newline is skipped here, though AnimateSymbolesBlock does emit it.
        if (caractere == '\n') return
        viewModel._symbolAnimEvents.emit(caractere)
    }
}
