package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor

/**
 * Header row of four navigation buttons. Each button is enabled only when its list for the current
 * player state is non-empty.
 */
@Composable
fun ListeBoutonsEntete(
    viewModel: QinqoViewModel?,
    navController: QinqoNavController,
    registryTuto: TutorialRegistry,
    onBlockedByVoyante: () -> Boolean = { false },
) {
    // With no view model, the buttons read a remembered default EtatJoueur that never changes.
    val state = viewModel?.etatJoueur?.observeAsState(EtatJoueur()) ?: remember { mutableStateOf(EtatJoueur()) }
    val joueur = state.value
    // Keyed on joueur, so these lists are recomputed only when the player state changes.
    val hasPersonnages = remember(joueur) { personnagesAffichablesPourEtat(joueur).isNotEmpty() }
    val hasLieux = remember(joueur) { lieuxAffichablesPourEtat(joueur).isNotEmpty() }
    val hasDocuments = remember(joueur) { documentsAffichablesPourEtat(joueur).isNotEmpty() }
    // Unlike the three above, this checks the raw known set with no display filter.
    val hasSymboles = remember(joueur) { joueur.symboblesConnus.isNotEmpty() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top,
    ) {
        // A press does nothing while onBlockedByVoyante() reports a block.
        BoutonEntete("Lieux", rememberVectorPainter(Icons.Filled.Place), if (hasLieux) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.lieux) } }) else null, hasLieux)
        // Navigation runs only inside the jouerBruit callback, so with a null viewModel or jukebox
        // a press never navigates.
        BoutonEntete("Documents", painterResource(R.drawable.sys_document), if (hasDocuments) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.documents) } }) else null, hasDocuments)
        BoutonEntete("Personnages", rememberVectorPainter(Icons.Filled.Person), if (hasPersonnages) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.personnages) } }) else null, hasPersonnages)
        // Only this button registers the "tab_notes" tutorial anchor.
        BoutonEntete("Symboles", painterResource(R.drawable.sys_dictionnaire), if (hasSymboles) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.symboles) } }) else null, hasSymboles, false, Modifier.tutorialAnchor("tab_notes", registryTuto))
    }
}
