package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

/**
 * Plain accessors over Compose state holders. A write schedules recomposition of whatever read
 * that value.
 */
fun readNombreBilles(state: MutableState<Int>): Int {
    return state.value
}

fun writeNombreBilles(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun readScoreJoueur(state: MutableState<Int>): Int {
    return state.value
}

fun writeScoreJoueur(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun readScoreIa(state: MutableState<Int>): Int {
    return state.value
}

fun writeScoreIa(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun readFlagSaisie(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagSaisie(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFlagTermine(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagTermine(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readPhaseTour(state: MutableState<PhaseTour>): PhaseTour {
    return state.value
}

fun readCoupJoueur(state: MutableState<Int?>): Int? {
    return state.value
}

fun readCoupIa(state: MutableState<Int?>): Int? {
    return state.value
}

fun readFlagPret(state: MutableState<Boolean?>): Boolean? {
    return state.value
}

private fun readEtapeReso(state: MutableState<EtapeReso>): EtapeReso {
    return state.value
}

fun readFlagFin(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagFin(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readPositionBille(state: MutableState<Offset>): Offset {
    return state.value
}

private fun writePositionBille(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

fun readIndexBille(state: MutableState<Int>): Int {
    return state.value
}

fun writeIndexBille(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readIndexCible(state: MutableState<Int>): Int {
    return state.value
}

fun writeIndexCible(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlagEnCours(state: MutableState<Boolean?>): Boolean? {
    return state.value
}

fun readFlagAnime(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagAnime(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFlagVisible(state: MutableState<Boolean?>): Boolean? {
    return state.value
}

fun readDistance(state: MutableState<Dp>): Dp {
    return state.value
}

private fun writeDistance(state: MutableState<Dp>, value: Dp) {
    state.value = value
}

private fun readPositionCurseur(state: MutableState<Offset>): Offset {
    return state.value
}

private fun writePositionCurseur(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

private fun readRayon(state: MutableState<Dp>): Dp {
    return state.value
}

private fun writeRayon(state: MutableState<Dp>, value: Dp) {
    state.value = value
}

private fun readMarge(state: MutableState<Dp>): Dp {
    return state.value
}

private fun writeMarge(state: MutableState<Dp>, value: Dp) {
    state.value = value
}

private fun readFlagMain(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagMain(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagFinPartie(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagFinPartie(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Ends the match only once, then shows the result; dismissing it navigates away.
fun declencherFinDePartie(
    model: fr.talbetra.qinqo.ui.interactivite.QinqoViewModel,
    controller: QinqoNavController,
    flagFinPartie: MutableState<Boolean>,
    scoreJoueur: MutableState<Int>,
    scoreIa: MutableState<Int>
) {
    // Once the flag is true this returns with no effect. The victory is therefore recorded and the
    // alert raised at most once per flag, even if this is called again by a later recomposition or
    // event.
    if (readFlagFinPartie(flagFinPartie)) return
    // The flag is set before any model call. If one of those calls throws, the match still counts
    // as ended and a retry does nothing.
    writeFlagFinPartie(flagFinPartie, true)
    when {
        // Only a strict win is recorded and leads to the home screen. A tie or a loss returns to
        // the places screen.
        readScoreJoueur(scoreJoueur) > readScoreIa(scoreIa) -> {
            model.enregistrerVictoireKlipoc(controller)
            model.setOnDismissTrigger { controller.allerA(Screen.accueil) }
            model.triggerScenario(
                "ALERTE",
                "J'ai gagné ! Ça a été long à comprendre mais c'est simple une fois qu'on a pigé."
            )
        }
        // Equal scores, including zero to zero, count as a tie and record nothing.
        readScoreJoueur(scoreJoueur) == readScoreIa(scoreIa) -> {
            model.setOnDismissTrigger { controller.allerA(Screen.lieux) }
            model.triggerScenario(
                "ALERTE",
                "Egalité ! Je ne suis pas loin de la battre."
            )
        }
        else -> {
            model.setOnDismissTrigger { controller.allerA(Screen.lieux) }
            // One message is drawn at random per ended match. The guard above keeps a second call
            // from drawing another.
            model.triggerScenario(
                "ALERTE",
                listOf(
                    "Arf, perdu ! Il faut que je comprenne bien le fonctionnement du pion bleu.",
                    "Aïe, pas de chance ! Est-ce que j'ai bien compris les inscriptions de ces pions en bois ?",
                    "Battu à plate couture ! L'enjeu, c'est les billes mais comment les récupérer ?"
                ).random()
            )
        }
    }
}
