package fr.talbetra.qinqo.composables

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

@Composable
fun BoutonsCentraux(
    navController: QinqoNavController,
    viewModel: QinqoViewModel? = null,
    registryTuto: TutorialRegistry,
    onBlockedByVoyante: () -> Boolean = { false }
) {
    // Without a view model (previews, for example) this falls back to a local state holding a
    // default EtatJoueur. Otherwise EtatJoueur() is shown until the LiveData emits.
    val etatJoueur by viewModel?.etatJoueur?.observeAsState(EtatJoueur())
        ?: remember { mutableStateOf(EtatJoueur()) }

    // rememberSaveable keeps the dialog open across configuration changes such as rotation.
    var showPostItDialog by rememberSaveable { mutableStateOf(false) }

    // Recomputed only when etatJoueur changes. A missing "version_qinqo" key gives false, and
    // "DEMO" or "Demo" also count as demo.
    val isDemo = remember(etatJoueur) {
        etatJoueur.etatsScenario["version_qinqo"]?.equals("demo", ignoreCase = true) == true
    }

    val isDemoTerminee = remember(etatJoueur) {
        etatJoueur.etatsScenario["demo_terminee"]?.equals("true", ignoreCase = true) == true
    }

    // A missing "post_it_ouvert" key counts as closed, so "Choix de la version" stays visible.
    val postItOuvert = remember(etatJoueur) {
        etatJoueur.etatsScenario["post_it_ouvert"]?.equals("true", ignoreCase = true) == true
    }

    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 1) Examiner une case
        Bouton(
            text = "Examiner une case",
            icon = rememberVectorPainter(Icons.Default.Search),
            modifier = Modifier.tutorialAnchor("btn_examiner", registryTuto),
            onClick = { onExaminer(
                onBlockedByVoyante,
                viewModel,
                navController
            ) }
        )

        Spacer(Modifier.height(16.dp))

        // 2) Lancer un sortilège
        val appuiEnCours = remember { mutableStateOf(false) }
        // Coroutines launched from this scope are cancelled when BoutonsCentraux leaves the
        // composition.
        val scope = rememberCoroutineScope()
        // Duration in milliseconds (3000 ms = 3 s) handed to onSortileges.
        val dureeAppuiLong = 3000L
        Box(
            modifier = Modifier
                .tutorialAnchor("btn_sortileges", registryTuto)
                .pointerInput(Unit) {
                    // pointerInput is keyed on Unit, so this block starts once and is not
                    // restarted on recomposition. It keeps the onBlockedByVoyante and viewModel it
                    // captured at first composition.
                    onSortileges(scope, onBlockedByVoyante, viewModel, dureeAppuiLong, navController)
                }
        ) {
            // Les appuis sont gérés par pointerInput sur la Box
            Bouton(
                text = "Sortilèges",
                icon = painterResource(id = R.drawable.lancer_sortilege),
                onClick = { }
            )
        }

        // 3) Succès
        if (etatJoueur.succesObtenus.isNotEmpty()) {
            // The spacer sits inside the condition, so a hidden button leaves no empty gap.
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Succès",
                icon = rememberVectorPainter(Icons.Default.Check),
                modifier = Modifier.tutorialAnchor("btn_succes", registryTuto),
                onClick = { onSuccesClick(
                    onBlockedByVoyante,
                    viewModel,
                    navController
                ) }
            )
        }

        // 4) Beta-test
        if (etatJoueur.isBetaTesteur) {
            // Bouton 1
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Commentaire bêta-testeur",
                icon = painterResource(id = R.drawable.sys_beta_testeur),
                onClick = {onBetaComment(viewModel) }
            )
            // Bouton 2
            Spacer(Modifier.height(16.dp))
            // This runs onBetaQuestionnaire first, then opens the post-it dialog.
            Bouton(
                text = "Questionnaire bêta-testeur",
                icon = painterResource(id = R.drawable.sys_beta_testeur),
                onClick = {
                    onBetaQuestionnaire(viewModel)
                    showPostItDialog = true
                }
            )
        }

        // 5) Fins
        val isUneFin = remember(etatJoueur) {
            // Same rule as the other scenario flags: a missing key or any value other than "true"
            // (case ignored) hides "Fins".
            etatJoueur.etatsScenario["is_une_fin"]?.equals("true", ignoreCase = true) == true
        }
        if (isUneFin) {
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Fins",
                icon = painterResource(id = R.drawable.sys_fin),
                onClick = { onFin(
                    onBlockedByVoyante,
                    viewModel,
                    navController
                ) }
            )
        }

        // 6) Si démo → PDF de démo
        if (isDemo) {
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "PDF de démo",
                icon = painterResource(id = R.drawable.sys_livre),
                onClick = { onPdfDemo(viewModel, navController) }
            )
        }

        // 7) Si démo → Acheter la version complète
        val Urlexterne = "https://www.boutique.example/qinqo"
        // The purchase link is shown only in the demo. Urlexterne is passed unchanged to
        // onAcheter.
        if (isDemo) {
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Acheter la version complète",
                icon = painterResource(id = R.drawable.sys_cadie),
                onClick = { onAcheter(viewModel, context, Urlexterne) }
            )
        }

        // 8) Si pas démo et pas de post-it ouvert : Choix de la version
        if (!isDemo && !postItOuvert) {
            // Hidden in the demo and while a post-it is open. The two conditions are independent,
            // so either one alone hides the button.
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Choix de la version",
                icon = painterResource(id = R.drawable.sys_livre),
                onClick = { onChoixVersion(viewModel, navController) }
            )
        }

        // 10) Mémos
        Spacer(Modifier.height(16.dp))
        Bouton(
            text = "Mémos",
            icon = rememberVectorPainter(Icons.Default.Edit),
            onClick = { onMemos(
                onBlockedByVoyante,
                viewModel,
                navController
            ) }
        )

        // 9) Paramètres
        Spacer(Modifier.height(16.dp))
        Bouton(
            text = "Paramètres",
            icon = rememberVectorPainter(Icons.Default.Settings),
            modifier = Modifier.tutorialAnchor("btn_parametres", registryTuto),
            onClick = { onParametres(
                onBlockedByVoyante,
                viewModel,
                navController
            ) }
        )

    }

    // AlertDialog global
    if (showPostItDialog) {
        // Declared outside the Column, so the dialog is not part of the scrolling content.
        // Dismissing it, confirming it or cancelling it each resets showPostItDialog to false.
        AlertDialog(
            onDismissRequest = { showPostItDialog = false },
            confirmButton = {
                dialogConfirmButton(viewModel, context) { showPostItDialog = false }
            },
            modifier = Modifier.border(
                1.dp,
                LightWhiteBorder,
                RoundedCornerShape(12.dp)
            ),
            dismissButton = { dialogDismissButton { showPostItDialog = false } },
            title = { dialogTitle() },
            text = { dialogContent() },
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurface
        )
    }
}
