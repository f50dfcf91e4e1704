package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed French labels kept as single shared lambda instances, so each caller passes the same
 * object on every recomposition instead of a new lambda. The RowScope ones only fit slots that
 * take RowScope content. texteContexteCourant, texteActiverTutoriels and
 * texteQuestionReinitialiserTutoriels take no receiver and fit plain composable slots. The text
 * is hard-coded here, not read from resources.
 */
internal object ComposableSingletonsParametresMenu {
    //region textePasserMusique
    val textePasserMusique: @Composable RowScope.() -> Unit = {
        Text("Passer la musique")
    }
    //endregion

    //region texteConnecteToiGooglePlayJeux
    val texteConnecteToiGooglePlayJeux: @Composable RowScope.() -> Unit = {
        Text("Connecte-toi à Google Play Jeux")
    }
    //endregion

    //region texteAfficherReconnaissables
    val texteAfficherReconnaissables: @Composable RowScope.() -> Unit = {
        Text("Afficher tous les reconnaissables")
    }
    //endregion

    //region texteViderReconnaissables
    val texteViderReconnaissables: @Composable RowScope.() -> Unit = {
        Text("Vider tous les reconnaissables")
    }
    //endregion

    //region texteEffacerSymboles
    val texteEffacerSymboles: @Composable RowScope.() -> Unit = {
        Text("Effacer tous les symboles")
    }
    //endregion

    //region texteViderMemoirePersonnages
    val texteViderMemoirePersonnages: @Composable RowScope.() -> Unit = {
        Text("Vider la mémoire des personnages")
    }
    //endregion

    //region textePatchRouillaude
    val textePatchRouillaude: @Composable RowScope.() -> Unit = {
        Text("Patch Rouillaude : donner les pages")
    }
    //endregion

    //region texteContexteCourant
    val texteContexteCourant: @Composable () -> Unit = {
        Text("Contexte courant")
    }
    //endregion

    //region texteActiverTutoriels
    val texteActiverTutoriels: @Composable () -> Unit = {
        Text("Activer les tutoriels")
    }
    //endregion

    //region texteQuestionReinitialiserTutoriels
    val texteQuestionReinitialiserTutoriels: @Composable () -> Unit = {
        Text("Souhaites-tu réinitialiser tous les tutoriels ?")
    }
    //endregion

    //region texteActiverEtReinitialiser
    val texteActiverEtReinitialiser: @Composable RowScope.() -> Unit = {
        Text("Activer + Réinitialiser")
    }
    //endregion

    //region texteActiverSeulement
    val texteActiverSeulement: @Composable RowScope.() -> Unit = {
        Text("Activer seulement")
    }
    //endregion
}
