/*
 * Seven symbol-list filter choices, each carrying its French display label.
 */
package fr.talbetra.qinqo.composables

internal enum class FiltreSymboles(val label: String) {
    TOUS("Tous"),
    NON_TRADUITS("Non traduits"),
    BIEN_TRADUITS("Bien traduits"),
    NOUVEAUX("Nouveaux"),
    BLANC("Blanc"),
    ORANGE("Orange"),
    ROUGE("Rouge")
}
