package fr.talbetra.qinqo.composables

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.openUrl
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

/*
 * Tape sur le bouton d'aide : ouvre ou ferme le menu d'aide.
 * Dix tapes espacées de 15 s au plus depuis la première basculent le mode Beta-Testeur.
 */
private fun handleHelpTap(
    model: QinqoViewModel,
    premiereTape: MutableState<Long>,
    compteurTapes: MutableState<Int>,
    joueur: State<EtatJoueur?>,
    menuAideOuvert: MutableState<Boolean>
) {
    val maintenant = System.currentTimeMillis()
    // The 15 s window runs from the first tap, not the last. Taps at 0 s and then 1 to 14 s count
    // up to 10, but a tap at 16 s starts over at 1. A zero start means no window is open.
    if (premiereTape.value != 0L && maintenant - premiereTape.value <= 15000L) {
        compteurTapes.value = compteurTapes.value + 1
    } else {
        premiereTape.value = maintenant
        compteurTapes.value = 1
    }
    // With no player loaded the counter is not reset and keeps rising past 10. The next tap inside
    // the window then toggles the mode.
    if (compteurTapes.value >= 10 && joueur.value != null) {
        // The state is read before the toggle so the toast and the dialog below describe the new
        // mode.
        val betaTesteur = joueur.value!!.isBetaTesteur
        model.majIsBetaTesteur(!betaTesteur)
        model.triggerScenario(
            "TOAST",
            if (!betaTesteur) "Vous êtes désormais en mode Beta-Testeur"
            else "Vous n'êtes plus en mode Beta-Testeur"
        )
        // The contact dialog opens only when the mode is switched on, never when it is switched
        // off.
        if (!betaTesteur) {
            model.showDebugContactDialog()
        }
        // Both counters reset, so the next toggle needs ten new taps in a fresh window.
        compteurTapes.value = 0
        premiereTape.value = 0L
    }
    // The menu toggles on every tap, including the tenth, which also changes the mode.
    menuAideOuvert.value = !menuAideOuvert.value
}

// Affiche le panneau de la voyante quand elle est obligatoire ; renvoie true si l'action doit être bloquée.
private fun bloquerSiVoyanteObligatoire(voyanteObligatoire: Boolean, panneauVoyante: MutableState<Boolean>): Boolean {
    // Returns false without touching the panel, so the caller goes on with its action.
    if (!voyanteObligatoire) {
        return false
    }
    panneauVoyante.value = true
    return true
}

private fun fermerMenuAide(menuAideOuvert: MutableState<Boolean>) {
    menuAideOuvert.value = false
}

// Contenu du menu d'aide : Discord, Voyante (sous condition) et site web.
@Composable
private fun ColumnScope.MenuAideContenu(
    model: QinqoViewModel,
    context: Context,
    accesVoyante1: Boolean,
    accesVoyante2: Boolean,
    accesVoyante3: Boolean,
    controller: QinqoNavController,
    menuAideOuvert: MutableState<Boolean>
) {
    DropdownMenuItem(
        text = { Text("Discord") },
        onClick = {
            model.jukebox.jouerBruit(R.raw.clic_feutre) {
                menuAideOuvert.value = false
                openUrl(context, "https://chat.example/invite")
            }
        },
        leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
        colors = MenuDefaults.itemColors(
            textColor = MaterialTheme.colorScheme.onSurface,
            leadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            trailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            disabledTextColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
        )
    )
    // The item appears if any one of the three access flags is set.
    if (accesVoyante1 || accesVoyante2 || accesVoyante3) {
        DropdownMenuItem(
            text = { Text("Voyante") },
            onClick = {
                model.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                    menuAideOuvert.value = false
                    controller.allerA(Screen.personnage_chat("Voyante"))
                }
            },
            leadingIcon = { Icon(Icons.Default.Face, contentDescription = null) },
            colors = MenuDefaults.itemColors(
                textColor = MaterialTheme.colorScheme.onSurface,
                leadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                trailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        )
    }
    DropdownMenuItem(
        text = { Text("Site web") },
        onClick = {
            model.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                menuAideOuvert.value = false
                openUrl(context, "https://www.studio.example")
            }
        },
        leadingIcon = { Icon(Icons.Default.Home, contentDescription = null) },
        colors = MenuDefaults.itemColors(
            textColor = MaterialTheme.colorScheme.onSurface,
            leadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            trailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    )
}

private fun passerTutoIntro(model: QinqoViewModel, tutoIntroVisible: MutableState<Boolean>) {
    // This marks only the intro tutorial as skipped. Disabling every tutorial goes through
    // toggleTutorials instead.
    changerEtatScenario("tuto_intro_passer", true, model)
    tutoIntroVisible.value = false
}

private fun desactiverTutosDepuisIntro(model: QinqoViewModel, tutoIntroVisible: MutableState<Boolean>) {
    model.toggleTutorials(false)
    tutoIntroVisible.value = false
}

private fun passerTutoAide(model: QinqoViewModel, tutoAideVisible: MutableState<Boolean>) {
    changerEtatScenario("tuto_aide_passer", true, model)
    tutoAideVisible.value = false
}

private fun desactiverTutosDepuisAide(model: QinqoViewModel, tutoAideVisible: MutableState<Boolean>) {
    model.toggleTutorials(false)
    tutoAideVisible.value = false
}

private fun fermerPanneauVoyante(panneauVoyante: MutableState<Boolean>) {
    panneauVoyante.value = false
}

private fun passerTutoSucces(model: QinqoViewModel, tutoSuccesVisible: MutableState<Boolean>) {
    changerEtatScenario("tuto_succes_passer", true, model)
    tutoSuccesVisible.value = false
}

private fun desactiverTutosDepuisSucces(model: QinqoViewModel, tutoSuccesVisible: MutableState<Boolean>) {
    model.toggleTutorials(false)
    tutoSuccesVisible.value = false
}

// Ferme la popup automatique en marquant son scénario comme vu, s'il y en a un.
private fun validerPopupAuto(
    cleScenario: MutableState<String?>,
    model: QinqoViewModel,
    popupAuto: MutableState<PopupAccueilAuto?>
) {
    // With no key, the popup closes and no scenario state changes.
    val cle = cleScenario.value
    if (cle != null) {
        changerEtatScenario(cle, true, model)
    }
    popupAuto.value = null
}

private fun fermerPopupNewsletter(model: QinqoViewModel, popupAuto: MutableState<PopupAccueilAuto?>) {
    // Any dismissal, with or without a sign-up, records the newsletter request as already made.
    changerEtatScenario("is_newsletter_deja_demandee", true, model)
    popupAuto.value = null
}
