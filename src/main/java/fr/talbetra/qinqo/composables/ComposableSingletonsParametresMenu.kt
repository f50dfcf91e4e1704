package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed French labels kept as single shared lambda instances, so each caller passes the same
 * object on every recomposition instead of a new lambda. The RowScope ones (1–7, 11, 12) only fit
 * slots that take RowScope content. 8–10 take no receiver and fit plain composable slots. The text
 * is hard-coded here, not read from resources.
 */
internal object ComposableSingletonsParametresMenu {
    //region Lambda-1
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Passer la musique")
    }
    //endregion

    //region Lambda-2
    val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("Connecte-toi à Google Play Jeux")
    }
    //endregion

    //region Lambda-3
    val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("Afficher tous les reconnaissables")
    }
    //endregion

    //region Lambda-4
    val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text("Vider tous les reconnaissables")
    }
    //endregion

    //region Lambda-5
    val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text("Effacer tous les symboles")
    }
    //endregion

    //region Lambda-6
    val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text("Vider la mémoire des personnages")
    }
    //endregion

    //region Lambda-7
    val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text("Patch Rouillaude : donner les pages")
    }
    //endregion

    //region Lambda-8
    val `lambda-8`: @Composable () -> Unit = {
        Text("Contexte courant")
    }
    //endregion

    //region Lambda-9
    val `lambda-9`: @Composable () -> Unit = {
        Text("Activer les tutoriels")
    }
    //endregion

    //region Lambda-10
    val `lambda-10`: @Composable () -> Unit = {
        Text("Souhaites-tu réinitialiser tous les tutoriels ?")
    }
    //endregion

    //region Lambda-11
    val `lambda-11`: @Composable RowScope.() -> Unit = {
        Text("Activer + Réinitialiser")
    }
    //endregion

    //region Lambda-12
    val `lambda-12`: @Composable RowScope.() -> Unit = {
        Text("Activer seulement")
    }
    //endregion
}
