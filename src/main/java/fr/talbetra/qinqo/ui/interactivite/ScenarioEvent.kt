package fr.talbetra.qinqo.ui.interactivite

/**
 * Événements de scénario.
 */
sealed class ScenarioEvent {
    /** Message de tutoriel, avec un titre facultatif. */
    data class Tuto(val message: String, val title: String = "") : ScenarioEvent()
    /** Alerte simple. */
    data class Alerte(val message: String) : ScenarioEvent()
    /** Alerte associée à une page. */
    data class AlertePage(val message: String, val page: String) : ScenarioEvent()
    /** Toast court. */
    data class Toast(val message: String) : ScenarioEvent()
    /** Événement Triton Rouillaude, avec un rappel de fin. */
    data class TritonRouillaude(val onEnd: () -> Unit) : ScenarioEvent()
    /** Fermeture du dictionnaire. */
    data object FermerDictionnaire : ScenarioEvent()
    /** Fermeture du traducteur. */
    data object FermerTraducteur : ScenarioEvent()
    /** Fermeture du livre de sortilèges. */
    data object FermerSortilege : ScenarioEvent()
}
